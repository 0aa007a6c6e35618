#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AAR libraries (classes into target/classes, the
# test-only ones into target/test-aar-classes), compiles and links all resources with aapt2 against
# Debian's framework-res.apk, and writes R for the app and for every library that reads its own R.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/res-flat $T/classes $T/test-aar-classes $T/generated-sources/r $T/tmp
runtime=$(tr ':' '\n' < $T/aars-runtime.txt)
libs=()
appLibs=()
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if grep -qxF "$aar" <<< "$runtime"; then out=$T/classes; else out=$T/test-aar-classes; fi
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x "META-INF/*" 2> /dev/null
    done
  fi
  [ "$out" = $T/classes ] || continue
  appLibs+=("$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/res-flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
    libs+=(-R $T/res-flat/$name.zip)
  fi
done

stamp=$T/res-flat/app.zip
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer $stamp)" ]; then
  exit 0
fi
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip.new
mv $T/res-flat/app.zip.new $T/res-flat/app.zip
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" \
  -R $T/res-flat/app.zip -A src/main/assets --java $T/generated-sources/r \
  --output-text-symbols $T/R.txt -o $T/resources.ap_

# A library's R holds its own symbols with the values of the linked app.
for dir in "${appLibs[@]}"; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  mkdir -p $T/generated-sources/r/${pkg//.//}
  sort -s -k2,2 "$dir/R.txt" | awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    !(($2 " " $3) in val) { next }
    $2 != type { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
    { print "    public static " $1 " " $3 " = " val[$2 " " $3] ";" }
    END { if (type != "") print "  }"; print "}" }' $T/R.txt - > $T/generated-sources/r/${pkg//.//}/R.java
done
