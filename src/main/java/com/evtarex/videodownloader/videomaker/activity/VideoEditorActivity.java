/*
 * Loads a slideshow project description from a JSON file in the project folder, lets the user swap
 * its images or music and preview the result, and renders the final video with FFmpeg before
 * handing it to a save screen. onCreate parses the project, onStart builds an ExoPlayer preview,
 * and image or music edits set the static needsReencode flag. The player listener then starts a
 * VideoRenderTask that assembles FFmpeg arguments and runs them asynchronously. The completion
 * handler either loads the new file into the preview or posts SaveVideoRunnable, depending on
 * renderRequested. The static flags are shared by every instance of the activity.
 */
package com.evtarex.videodownloader.videomaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evtarex.videodownloader.videomaker.adapter.ImageSlotAdapter;
import com.evtarex.videodownloader.videomaker.ads.AdLoader2;
import com.evtarex.videodownloader.videomaker.config.SettingsHolder;
import com.evtarex.videodownloader.videomaker.util.BuildFlags;
import com.evtarex.videodownloader.videomaker.util.StorageUtils;
import com.ramijemli.percentagechartview.PercentageChartView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import videomaker.slideshow.editor.photo.editor.R;

public class VideoEditorActivity extends AppCompatActivity {
    /**
     * Keys for the string values written in onSaveInstanceState; most are read back in
     * onRestoreInstanceState.
     */
    private static final String KEY_IMAGE_COUNT = "total_image";
    private static final String KEY_LIST = "image_list";
    private static final String KEY_VIDEO_SIZE = "video_resolution";
    private static final String KEY_RATIO = "image_ratio";
    private static final String KEY_COLOR = "colorkey_rand";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_FFMPEG_CMD = "ff_cmd";
    private static final String KEY_FFMPEG_VID = "ff_cmd_video";
    private static final String KEY_FFMPEG_TXT = "ff_cmd_user";
    private static final String KEY_PATH = "picturePath";
    private static final String KEY_OPT_VIDEO = "opt_video";

    /**
     * Added as an extra FFmpeg input only when hasCustomMusic is true.
     */
    public static String customMusicPath = null;
    /**
     * Path of the file the latest render writes to. It is set in buildFfmpegCommand and read by
     * the preview, onResume and the save screen.
     */
    private String outputPath = "";
    private String picturePath;
    /**
     * Request code that links the music picker launched by onSelectMusicClick to its branch in
     * onActivityResult.
     */
    public int musicRequestCode = 1234;
    public boolean hasCustomMusic = false;
    public String outputVideoPath = null;
    JSONObject projectJson;
    DefaultDataSourceFactory dataSourceFactory;
    String userAgent;
    MediaSource mediaSource;
    /**
     * One path per template image, indexed like the JSON "images" array. A cropped replacement
     * overwrites its slot and becomes that image's FFmpeg input.
     */
    private String[] imagePaths;
    /**
     * Parallel to imagePaths. A slot is marked true once the user has replaced it, and the count
     * of true slots is logged when rendering starts.
     */
    private boolean[] imageSelected;
    private ImageSlotAdapter imageAdapter;
    /**
     * Rebuilt from scratch on every render, so arguments from an earlier run never carry over.
     */
    private ArrayList<String> commandArgs;
    /**
     * Folder given by the "filepath" extra. It holds python.json, the template images, the static
     * inputs and the default preview output.mp4.
     */
    private String projectDir;
    /**
     * Watermark image passed to FFmpeg. onCreate points it at watermark2.png, and startRender
     * switches it to watermark1.png for a watermarked save.
     */
    private String watermarkPath;
    /**
     * Chosen in the watermark sheet. When true, startRender always runs a fresh render instead of
     * reusing the prepared preview.
     */
    private boolean useWatermark = true;

    /**
     * Static, so this flag and the ones below outlive a single activity instance and are seen by
     * later ones, except isVideoPrepared, which onCreate clears.
     */
    public static boolean needsReencode = false;

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ProgressBar playerProgress;
    private LinearLayout errorLayout;
    private RelativeLayout selectMusicLayout;
    private TextView resetMusicText, tryAgainButton;
    private Activity hostActivity;
    private Button saveButton;
    private Dialog progressDialog;
    private BottomSheetDialog watermarkDialog;
    private TextView imageLabel, videoText, imagesText;
    private CardView imagesCard, videoCard;
    private RecyclerView imageList;
    private ProgressBar downloadProgress;
    private PercentageChartView progressChart;
    private MediaPlayer mediaPlayer;
    private TextView videoNameText;
    private RewardedAd rewardedAd;
    private RelativeLayout videoListLayout;
    private ImageView thumbView;
    /**
     * Both values are reported only as Yes or No in the analytics event that startRender logs.
     */
    private boolean watchedAd = false, changedMusic = false;

    private FirebaseAnalytics analytics;

    private VideoRenderTask renderTask;

    /**
     * True once a render for the current images and music has been loaded into the player. Any
     * image or music change clears it.
     */
    public static boolean isVideoPrepared = false;

    /**
     * renderRequested tells playRenderedVideo whether a render came from the preview listener
     * (true) or from the save flow (false).
     */
    public static boolean isPickingImage, renderRequested = false;

    /**
     * Slot the image picker is filling. It is recorded before the picker opens so the crop result
     * lands in the right position.
     */
    private int pickIndex = 0;
    private String imageListJson,
            videoResolution,
            imageRatio,
            colorKeyRand,
            duration,
            ffCmd,
            ffCmdVideo,
            ffCmdUser,
            optVideo;

    /**
     * Number of entries in the project's "images" array. It sizes imagePaths and imageSelected and
     * is the denominator in the analytics count.
     */
    private int imageCount;
    /**
     * While set, onResume shows a thumbnail of this video. deleteTempFiles deletes the file, and a
     * finished storage rescan clears the field.
     */
    public static String lastVideoPath;

    public void checkFlags() {
        if (!BuildFlags.enabled) {
        }
    }

    /**
     * Copies a file into the app's output folder and asks the media scanner to index the copy. It
     * returns the new path on success. On any exception it returns sourcePath unchanged, so the
     * caller still gets a path it can use.
     */
    public String copyToAppDirectory(Context ctx, String sourcePath) {
        String fileName = new File(sourcePath).getName();
        String destPath = StorageUtils.getOutputDir(ctx) + "/" + fileName;
        Uri destUri = Uri.fromFile(new File(destPath));
        try {
            InputStream inputStream = ctx.getContentResolver().openInputStream(Uri.fromFile(new File(sourcePath)));

            OutputStream outputFile = ctx.getContentResolver().
                    openOutputStream(destUri, "w");

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the loop stops there. A zero-length read would
            // also stop it.
            while ((length = inputStream.read(buffer)) > 0) {
                outputFile.write(buffer, 0, length);
            }

            // Close the files
            inputStream.close();
            outputFile.flush();
            outputFile.close();

            // Rescan the file
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setData(destUri);
            ctx.sendBroadcast(scan);

            return destPath;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return sourcePath;
    }

    /**
     * Starts a media scan of the external storage root. Its completion callback clears
     * lastVideoPath, so the next onResume no longer shows the deleted video's thumbnail.
     */
    public void rescanStorage() {
        MediaScannerConnection.scanFile(hostActivity, new String[]
                        {Environment.getExternalStorageDirectory().toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        lastVideoPath = null;
                    }
                });
    }

    private void loadBannerAd(LinearLayoutCompat container) {
        AdLoader2.loadAdInto(container, hostActivity, getLifecycle());
    }



    public void pausePlayer() {
        player.setPlayWhenReady(false);
    }

    /**
     * Turns the placeholder tokens in the template's command strings into the FFmpeg words they
     * stand for, such as "{pythonf}" becoming "fade". Text without tokens is returned unchanged.
     */
    public final String replacePythonTokens(String input) {
        return input.replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade");

    }

    /**
     * Opens the cropper at the project's aspect ratio, for example "16,9" becomes
     * setAspectRatio(16, 9). If that fails, for instance when imageRatio is null or not two
     * integers, it retries with 9,16 and stores that ratio for later crops. A null URI does
     * nothing.
     */
    private void cropImage(Uri imageUri) {
        if (imageUri != null) {
            try {
                String[] ratioParts = imageRatio.split(",");
                CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
                cropBuilder.setAspectRatio(Integer.parseInt(ratioParts[0]), Integer.parseInt(ratioParts[1]));
                cropBuilder.start(this);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String resetRatio = "9,16";
                imageRatio = resetRatio;
                String[] ratioParts = resetRatio.split(",");
                CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
                cropBuilder.setAspectRatio(Integer.parseInt(ratioParts[0]), Integer.parseInt(ratioParts[1]));
                cropBuilder.start(this);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Copies a raw resource to outDir/watermark1.png, creating the folder first. Both streams are
     * closed even when a write fails.
     */
    private void extractWatermark1(int resId, String outDir) throws IOException {
        InputStream in = getResources().openRawResource(resId);
        File folder = new File(outDir);
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(outDir + "/watermark1.png");
        byte[] buff = new byte[1024];
        try {
            for (int read = in.read(buff); read > 0; read = in.read(buff)) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Same copy as extractWatermark1, but the target file is watermark2.png.
     */
    private void extractWatermark2(int resId, String outDir) throws IOException {
        InputStream in = getResources().openRawResource(resId);
        File folder = new File(outDir);
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(outDir + "/watermark2.png");
        byte[] buff = new byte[1024];
        try {
            for (int read = in.read(buff); read > 0; read = in.read(buff)) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Builds the screen from the project in the "filepath" extra. The order matters: the views
     * must be bound before the JSON is parsed, because the parse attaches the music listeners, and
     * the adapter can only be created once imagePaths has been filled.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_editor_new);
        hostActivity = this;
        // Cleared because the static value may refer to a render made by an earlier instance of
        // this activity.
        isVideoPrepared = false;

        bindViews();
        checkFlags();

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mediaPlayer = new MediaPlayer();
        progressDialog = new Dialog(this);
        progressChart.setVisibility(View.GONE);

        projectDir = getIntent().getStringExtra("filepath");
        try {
            videoNameText.setText(getIntent().getStringExtra("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both watermark images are written to a hidden folder under the app's files
            // directory. A failure is only logged, and the FFmpeg input path is still set.
            extractWatermark1(R.raw.watermark1, getFilesDir() + "/.tempUV");
            extractWatermark2(R.raw.watermark2, getFilesDir() + "/.tempUV");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        watermarkPath = getFilesDir() + "/.tempUV/watermark2.png";
        commandArgs = new ArrayList<>();
        File file = new File(projectDir + "/python.json");

        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                FileChannel channel = fis.getChannel();
                // Reads the whole file through a read-only memory map and decodes it with the
                // platform default charset before parsing it as JSON.
                String jsonString = Charset.defaultCharset().decode(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())).toString();
                projectJson = new JSONObject(jsonString);
                imageCount = projectJson.getJSONArray("images").length();
                imagePaths = new String[imageCount];
                imageSelected = new boolean[imageCount];

                for (int i = 0; i < projectJson.getJSONArray("images").length(); i++) {
                    imagePaths[i] = projectDir + "/" + projectJson.getJSONArray("images").getJSONObject(i).getString("name");
                }
                // The project's video size is stored as strings in the "video" object. "duration"
                // is kept as a string and later parsed in toPercent.
                int projectHeight = Integer.parseInt(projectJson.getJSONObject("video").getString("h"));
                int projectWidth = Integer.parseInt(projectJson.getJSONObject("video").getString("w"));
                duration = projectJson.getJSONObject("video").getString("duration");

                // The music listeners are attached only if parsing got this far. A malformed file
                // leaves both music controls without a click handler.
                resetMusicText.setOnClickListener(this::onResetMusicClick);

                selectMusicLayout.setOnClickListener(this::onSelectMusicClick);

                // Portrait projects crop at 9:16 and all others at 16:9. For example, h=1920 and
                // w=1080 gives "9,16", and equal sides give "16,9".
                if (projectHeight > projectWidth) {
                    imageRatio = "9,16";
                } else {
                    imageRatio = "16,9";
                }
                // The file is closed on every path. A Throwable that is not an Exception is
                // rethrown after closing.
                fis.close();
            } catch (Exception e3) {
                e3.printStackTrace();
                fis.close();
            } catch (Throwable th) {
                fis.close();
                throw th;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }

        imagesCard.setBackgroundResource(R.drawable.orangegradient);
        videoCard.setBackgroundResource(R.drawable.round_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imagesText.setTextColor(getColor(R.color.white));
            videoText.setTextColor(getColor(R.color.colorPrimary));
        }

        imagesCard.setOnClickListener(this::onImagesTabClick);

        videoCard.setOnClickListener(this::onVideoTabClick);

        imageLabel = findViewById(R.id.tvLabel);
        imageList = findViewById(R.id.num_img_list);

        // The image strip is filled only when the project listed at least one image. A single
        // image changes the label to the singular form.
        if (imagePaths != null && imagePaths.length > 0) {

            imageAdapter = new ImageSlotAdapter(hostActivity, imageCount, imagePaths, new ImageSlotClickListener());
            imageList.setLayoutManager(new GridLayoutManager(hostActivity, 1, GridLayoutManager.HORIZONTAL, false));
            imageList.setItemAnimator(new DefaultItemAnimator());
            imageList.setAdapter(imageAdapter);
            if (imagePaths.length == 1) {
                imageLabel.setText("Select Image");
            }
        }
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        // The crafting dialog is built only when the app settings and their ad config are loaded.
        if (SettingsHolder.settings != null && SettingsHolder.settings.getAdConfig() != null && !isFinishing()) {
            showCraftingDialog();
        }
        setupWatermarkDialog();
        saveButton.setOnClickListener(this::onSaveClick);
        tryAgainButton.setOnClickListener(this::onTryAgainClick);
    }

    /**
     * Rebuilds the player from scratch. The old instance is released, not reused.
     */
    private void onTryAgainClick(View view) {
        errorLayout.setVisibility(View.GONE);
        playerProgress.setVisibility(View.VISIBLE);
        player.release();
        initPlayer();
    }

    /**
     * Pauses the preview before offering the watermark choice. The sheet is not shown twice or on
     * a finishing activity.
     */
    private void onSaveClick(View view) {
        pausePlayer();
        if (!this.watermarkDialog.isShowing() && !this.hostActivity.isFinishing()) {
            this.watermarkDialog.show();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Highlights the images tab and shows the image strip in place of the picked-video panel.
     */
    private void onImagesTabClick(View view) {
        imagesCard.setBackgroundResource(R.drawable.orangegradient);
        videoCard.setBackgroundResource(R.drawable.round_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imagesText.setTextColor(getColor(R.color.white));
            videoText.setTextColor(getColor(R.color.colorPrimary));
        }
        imageList.setVisibility(View.VISIBLE);
        videoListLayout.setVisibility(View.GONE);
    }

    /**
     * Highlights the video tab and opens a video picker, unless a render's progress dialog is
     * showing. The gallery picker is tried first, and a generic video chooser is used when no app
     * handles it. Both return with request code 1001.
     */
    private void onVideoTabClick(View view) {
        imagesCard.setBackgroundResource(R.drawable.round_white);
        videoCard.setBackgroundResource(R.drawable.orangegradient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            videoText.setTextColor(getColor(R.color.white));
            imagesText.setTextColor(getColor(R.color.colorPrimary));
        }
            if (progressDialog == null || !progressDialog.isShowing()) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                if (galleryIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(galleryIntent, 1001);
                    return;
                }
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)), 1001);
            }

    }

    /**
     * Returns to the template's own audio. hasCustomMusic is cleared and needsReencode is set, so
     * the next time the preview plays it re-renders without the custom track.
     */
    private void onResetMusicClick(View view) {
        this.hasCustomMusic = false;
        needsReencode = true;
        this.changedMusic = false;
        resetMusicText.setVisibility(View.INVISIBLE);
        pausePlayer();
        Toast.makeText(VideoEditorActivity.this, "Default music reset!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the project duration to the music screen, whose result comes back under
     * musicRequestCode.
     */
    private void onSelectMusicClick(View view) {
        Intent intent = new Intent(hostActivity, MusicSelectionActivity.class);
        intent.putExtra("duration", duration);
        startActivityForResult(intent, musicRequestCode);
    }

    /**
     * Every view used by the listeners and lifecycle methods must be looked up here before
     * onCreate attaches any handlers.
     */
    private void bindViews() {
        selectMusicLayout = findViewById(R.id.select_music);
        progressChart = findViewById(R.id.progress_creating);
        playerView = findViewById(R.id.exo_player_video_detail);
        errorLayout = findViewById(R.id.layout_try_again);
        playerProgress = findViewById(R.id.progressBar_exoplayer);
        tryAgainButton = findViewById(R.id.btn_try_again);
        videoListLayout = findViewById(R.id.video_list);
        thumbView = findViewById(R.id.view_thumb);
        imagesCard = findViewById(R.id.card_images);
        videoCard = findViewById(R.id.card_video);
        imagesText = findViewById(R.id.card_text_img);
        videoText = findViewById(R.id.card_txet_video);
        saveButton = findViewById(R.id.save_video);
        videoNameText = findViewById(R.id.video_name);
        resetMusicText = findViewById(R.id.reset_to_default);
    }

    /**
     * Builds the bottom sheet offered on save: keep the watermark, or watch an ad to remove it.
     * When the app_name string matches one particular name, the ad option is hidden and the prompt
     * text is changed.
     */
    public void setupWatermarkDialog() {
        watermarkDialog = new BottomSheetDialog(hostActivity);
        watermarkDialog.setContentView(R.layout.item_watermark);
        watermarkDialog.findViewById(R.id.design_bottom_sheet).
                setBackgroundColor(getResources().getColor(R.color.drawer_bg));
        CardView withWatermark = watermarkDialog.findViewById(R.id.withWatermark);
        CardView watchAd = watermarkDialog.findViewById(R.id.watchAd);
        withWatermark.setOnClickListener(this::onWithWatermarkClick);
        if (getResources().getString(R.string.app_name).equalsIgnoreCase("jadoo")){
            watchAd.setVisibility(View.GONE);
            watermarkDialog.findViewById(R.id.remove1).setVisibility(View.GONE);
            ((TextView)watermarkDialog.findViewById(R.id.remove)).setText("Done?");
        }
        watchAd.setOnClickListener(this::onWatchAdClick);
    }

    /**
     * Shows the rewarded ad, and rendering starts from its reward callback. When no ad is loaded
     * or the activity is finishing, it renders without a watermark straight away.
     */
    private void onWatchAdClick(View view) {
        if (rewardedAd != null && !hostActivity.isFinishing()) {
            rewardedAd.show(hostActivity, this::onRewarded);
        } else {
            useWatermark = false;
            startRender();
        }
        watermarkDialog.dismiss();
    }

    /**
     * A watermarked save runs the render only after AdLoader2's ad step calls back.
     */
    private void onWithWatermarkClick(View view) {
        useWatermark = true;
        AdLoader2.showAdThen(this, this::onAdFinished, getLifecycle());
        watermarkDialog.dismiss();
    }


    /**
     * Reward granted: records it for analytics and renders without the watermark.
     */
    private void onRewarded(RewardItem rewardItem) {
        watchedAd = true;
        useWatermark = false;
        startRender();
    }


    private void onAdFinished() {
        startRender();
    }

    /**
     * Shows the progress dialog and picks how to produce the saved video. With a watermark, it
     * swaps in watermark1.png and renders fresh. Without one, an already prepared preview is
     * reused by posting the save step after 500 ms. Otherwise it renders now. renderRequested is
     * cleared so the completion goes to the save flow.
     */
    private void startRender() {
        pausePlayer();
        showProgressDialog();
        int selectedCount = 0;
        if (useWatermark) {
            watermarkPath = getFilesDir() + "/.tempUV/watermark1.png";
            renderRequested = false;
            renderTask = new VideoRenderTask();
            renderTask.execute();
        } else if (isVideoPrepared) {
            handler.postDelayed(saveRunnable, 500);
        } else {
            renderRequested = false;
            renderTask = new VideoRenderTask();
            renderTask.execute();
        }
        // For example, replacing 2 of 5 template images logs "2/5".
        if (imageSelected != null) {
            for (boolean selected : imageSelected) {
                if (selected) {
                    selectedCount++;
                }
            }
        }
        Bundle params = new Bundle();
        params.putString("watchedAdForWatermark", watchedAd ? "Yes" : "No");
        params.putString("changedMusic", changedMusic ? "Yes" : "No");
        params.putString("addedPics", selectedCount + "/" + imageCount);
        analytics.logEvent("createPage", params);
    }

    /**
     * Replaces the plain dialog from onCreate with a full-screen, non-cancelable progress screen
     * that carries a banner ad. Its progress bar is what updateRenderProgress and onBackPressed
     * read.
     */
    public void showCraftingDialog() {
        if (SettingsHolder.settings != null) {
            progressDialog = new Dialog(hostActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_download_file);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            downloadProgress = progressDialog.findViewById(R.id.progress_download_video);
            // MATCH_PARENT on both sides makes the dialog full screen.
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loadBannerAd(progressDialog.findViewById(R.id.fl_adplaceholder));
            downloadProgress.setProgress(0);
            FrameLayout cancelDownloadButton = progressDialog.findViewById(R.id.ll_cancel_download);
            cancelDownloadButton.setVisibility(View.GONE);
            ((TextView) progressDialog.findViewById(R.id.tv_title)).setText("Crafting");
            ((TextView) progressDialog.findViewById(R.id.tvDownloading)).setText("Please Wait, While we are crafting your Video ");
            cancelDownloadButton.setOnClickListener(this::showConfirmBackDialog);
        }
    }

    /**
     * Acts only while the progress bar is below 100, and exceptions from the lookups are logged.
     */
    private void showConfirmBackDialog(View view) {
        try {
            if (downloadProgress.getProgress() < 100) {
                Dialog confirmDialog = new Dialog(hostActivity);
                confirmDialog.setContentView(R.layout.dialog_confirm_back);
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.setCancelable(false);
                confirmDialog.findViewById(R.id.cancel).setOnClickListener(this::onCancelDialogClick);
                confirmDialog.findViewById(R.id.yes).setOnClickListener(this::onConfirmExitClick);
                confirmDialog.findViewById(R.id.no).setOnClickListener(this::onDismissDialogClick);
                showProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCancelDialogClick(View view) {
        dismissProgressDialog();
    }

    /**
     * Shows the progress dialog only when it exists, is hidden and the activity is not finishing.
     * Exceptions are logged so a window error cannot crash a render.
     */
    private void showProgressDialog() {
        try {
            if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDismissDialogClick(View view) {
        dismissProgressDialog();
    }

    /**
     * Can be called at any time: it acts only on a showing dialog and logs failures.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the render task, closes the progress dialog and leaves the screen.
     */
    private void onConfirmExitClick(View view) {
        renderTask.cancel(true);
        dismissProgressDialog();
        finish();
    }

    /**
     * Starts FFmpeg without blocking and routes its statistics to the progress views.
     */
    public void executeFfmpeg(String[] args) {
        FFmpeg.executeAsync(args, (executionId, returnCode) -> {
            onRenderComplete(executionId, returnCode);
        });
        // Registered on the static Config class, so progress reaches whichever activity registered
        // most recently, until onRenderComplete clears it.
        Config.enableStatisticsCallback(statistics -> {
            updateRenderProgress(statistics);
        });
    }

    /**
     * Unregisters the statistics callback and posts the follow-up to the main looper, so the UI
     * work runs on the main thread whichever thread delivers the result. A return code of 0 means
     * success.
     */
    private void onRenderComplete(long executionId, int returnCode) {
        Config.enableStatisticsCallback(null);
        if (returnCode == 0) {
            new Handler(Looper.getMainLooper()).post(this::playRenderedVideo);
        } else {
            new Handler(Looper.getMainLooper()).post(this::onRenderFailed);
        }
    }

    /**
     * Both bars get the same percentage. The chart update is wrapped so that an exception there is
     * only logged.
     */
    private void updateRenderProgress(Statistics statistics) {
        if (downloadProgress != null && progressChart != null) {
            downloadProgress.setProgress(toPercent(statistics.getTime()));
            try {
                this.progressChart.setProgress(toPercent(statistics.getTime()), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playRenderedVideo() {
        // Registers the new file with the media scanner as video/mp4 before it is played or saved.
        MediaScannerConnection.scanFile(hostActivity, new String[]{new File(outputPath).getAbsolutePath()}, new String[]{"video/mp4"}, null);
        // Set by the preview listener, this branch loads the new file, unmutes and loops it, clears
        // needsReencode and marks the video prepared. Otherwise the render came from the save
        // flow, so the save screen is opened after 500 ms.
        if (renderRequested) {
            outputVideoPath = outputPath;
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            factory.setExtractorsFactory(new DefaultExtractorsFactory());
            mediaSource = factory.createMediaSource(Uri.parse(outputVideoPath));
            progressChart.setVisibility(View.GONE);
            player.prepare(mediaSource);
            player.setVolume(1f);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.hideController();
            needsReencode = false;
            isVideoPrepared = true;
        } else {
            handler.postDelayed(saveRunnable, 500);
            renderRequested = false;
        }
    }

    private void onRenderFailed() {
        dismissProgressDialog();
        Toast.makeText(hostActivity, "Failed..", Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts FFmpeg's elapsed time into a percentage of the project duration, capped at 100. For
     * example, a time of 15000 with duration "30" gives 15000 / 30 * 100 / 1000 = 50.
     */
    private int toPercent(int progress) {
        return Math.min((int) ((((float) progress) / Integer.parseInt(duration) * 100.0f) / 1000), 100);
    }

    /**
     * Dispatches results by request code: 9162 is an image pick, the cropper code is a crop, 1001
     * is a video pick, and musicRequestCode is music. The 1001 and music checks run after the
     * image/crop chain regardless of its outcome.
     */
    @Override
    @SuppressLint("IntentReset")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picked image is sent straight to cropping at the project's aspect ratio.
        if (requestCode == 9162 && resultCode == RESULT_OK) {
            cropImage(intent.getData());
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (intent == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                Uri uriOutput = CropImage.getActivityResult(intent).getUri();
                needsReencode = true;
                isVideoPrepared = false;
                // The cropped file is copied into the output folder, and the path returned by
                // copyToAppDirectory, which is the original path if the copy fails, replaces the
                // slot. The edit marks the render as stale, and the adapter is refreshed to show
                // it.
                imagePaths[pickIndex] = copyToAppDirectory(this, uriOutput.getPath());
                imageSelected[pickIndex] = true;
                imageAdapter.notifyDataSetChanged();
                imageList.setAdapter(imageAdapter);
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            CropImage.getActivityResult(intent).getError();
        }
        // The chosen video is accepted only if its URI resolves to a file that exists. Otherwise a
        // toast is shown, and any exception is logged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            try {
                Uri selectedVideoUri = intent.getData();
                if (selectedVideoUri == null ||
                        !new File(FileUtils.getPath(hostActivity, selectedVideoUri)).exists()) {
                    Toast.makeText(hostActivity, R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
                } else {
                    openTrimActivity(selectedVideoUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning from music selection mutes the current preview and marks the render stale, so
        // playback picks up the new track, unmuted, only after re-rendering.
        if (requestCode == musicRequestCode && resultCode == RESULT_OK) {
            player.setVolume(0f);
            needsReencode = true;
            isVideoPrepared = false;
            hasCustomMusic = true;
            resetMusicText.setVisibility(View.VISIBLE);
            changedMusic = true;
        }
    }

    /**
     * Sends the resolved file path, the project duration and videoResolution to the trim screen.
     */
    private void openTrimActivity(@NonNull Uri selectedUri) {
        Intent trimIntent = new Intent(hostActivity, VideoTrimActivity.class);
        trimIntent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(hostActivity, selectedUri));
        trimIntent.putExtra("duration",duration);
        trimIntent.putExtra("video_resolution",videoResolution);
        startActivity(trimIntent);
    }

    /**
     * From Android O upward, back is refused while the progress bar is animating. If
     * downloadProgress was never created, the resulting NullPointerException falls back to normal
     * back handling.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (downloadProgress.isAnimating()) {
                    Toast.makeText(hostActivity, "You can't go Back, Please wait to get back.", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the window goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Releases the player when the activity receives a new intent.
        player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen loses focus.
        pausePlayer();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        imageListJson = bundle.getString(KEY_LIST);
        videoResolution = bundle.getString(KEY_VIDEO_SIZE);
        colorKeyRand = bundle.getString(KEY_COLOR);
        duration = bundle.getString(KEY_DURATION);
        ffCmd = bundle.getString(KEY_FFMPEG_CMD);
        ffCmdVideo = bundle.getString(KEY_FFMPEG_VID);
        ffCmdUser = bundle.getString(KEY_FFMPEG_TXT);
        picturePath = bundle.getString(KEY_PATH);
        optVideo = bundle.getString(KEY_OPT_VIDEO);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A pending lastVideoPath switches the panel to the video view and loads its thumbnail
            // with Picasso. Any failure is only logged.
            if (lastVideoPath != null) {
                imageList.setVisibility(View.GONE);
                videoListLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(lastVideoPath).into(thumbView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onStart has just rebuilt the player, so a prepared render is loaded again here, paused,
        // in place of the default preview.
        if (isVideoPrepared) {
            if (outputPath != null) {
                outputVideoPath = outputPath;
            }
            ProgressiveMediaSource.Factory mediaSourceBuilder = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSourceBuilder.setExtractorsFactory(new DefaultExtractorsFactory());
            ProgressiveMediaSource mediaSource = mediaSourceBuilder.createMediaSource(Uri.parse(outputVideoPath));
            progressChart.setVisibility(View.GONE);
            player.prepare(mediaSource);
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(KEY_IMAGE_COUNT, String.valueOf(imageCount));
        bundle.putString(KEY_LIST, String.valueOf(imageListJson));
        bundle.putString(KEY_VIDEO_SIZE, String.valueOf(videoResolution));
        bundle.putString(KEY_RATIO, String.valueOf(imageRatio));
        bundle.putString(KEY_COLOR, String.valueOf(colorKeyRand));
        bundle.putString(KEY_DURATION, String.valueOf(duration));
        bundle.putString(KEY_FFMPEG_CMD, String.valueOf(ffCmd));
        bundle.putString(KEY_FFMPEG_VID, String.valueOf(ffCmdVideo));
        bundle.putString(KEY_FFMPEG_TXT, String.valueOf(ffCmdUser));
        bundle.putString(KEY_PATH, String.valueOf(picturePath));
        bundle.putString(KEY_OPT_VIDEO, String.valueOf(optVideo));
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        initPlayer();
        pausePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: after this the player field refers to a released instance until the
        // next start.
        player.release();
    }

    /**
     * Creates the player and its data source factory, then loads the project's default output.mp4
     * on repeat. It does this only when the settings hold a non-empty token, and any failure is
     * only logged. The listener added at the end is where edits turn into renders.
     */
    public void initPlayer() {
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(getApplicationContext()))
                .setTrackSelector(new DefaultTrackSelector()).build();
        playerView.setPlayer(player);
        userAgent = Util.getUserAgent(hostActivity, "MyVideoMakerApplication");
        dataSourceFactory = new DefaultDataSourceFactory(hostActivity, userAgent);
        try {
            if (SettingsHolder.settings != null && !TextUtils.isEmpty(SettingsHolder.settings.getToken())) {
                outputVideoPath = projectDir + "/output.mp4";
                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                factory.setExtractorsFactory(new DefaultExtractorsFactory());
                mediaSource = factory.createMediaSource(Uri.parse(outputVideoPath));
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                // The preview loops.
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                playerView.hideController();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        player.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner is visible only while buffering.
                playerProgress.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
                // Anything other than playing while ready pauses the separate custom-music player,
                // if a custom track is set.
                if (!playWhenReady || playbackState != Player.STATE_READY) {
                    if (customMusicPath != null) {
                        mediaPlayer.pause();
                    }
                } else if (needsReencode) {
                    renderRequested = true;
                    playerView.hideController();


                    progressChart.setVisibility(View.VISIBLE);
                    player.stop();
                    renderTask = new VideoRenderTask();
                    renderTask.execute();
                }
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onPlayerError(ExoPlaybackException error) {
                // Only errors whose message contains "Unable to connect" show the retry panel. All
                // other errors are ignored.
                if (error.getMessage() != null && error.getMessage().contains("Unable to connect")) {
                    playerView.hideController();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Final save step, posted after a render or reuse. It drops any other pending copy of itself,
     * closes the dialog, deletes temporary files, then passes the launch of the save screen with
     * outputPath to AdLoader2's ad step and closes this screen.
     */
    public class SaveVideoRunnable implements Runnable {
        private void launchSavedVideo(Intent intent) {
            startActivity(intent);
            finish();
        }

        @Override
        public void run() {
            handler.removeCallbacks(saveRunnable);
            dismissProgressDialog();
            deleteTempFiles();

            Intent intent = new Intent(hostActivity, SaveVideoActivity.class);
            intent.putExtra("videourl", outputPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            AdLoader2.showAdThen(VideoEditorActivity.this, () -> {
                launchSavedVideo(intent);
            },getLifecycle());
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so saveRunnable runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable saveRunnable = new SaveVideoRunnable();

    /**
     * Deletes every file in a fixed temporary-frame folder, and the file at lastVideoPath. Each
     * successful deletion starts a storage rescan. Any exception stops the cleanup and is only
     * logged.
     */
    public void deleteTempFiles() {
        try {
            File dir = new File("/storage/emulated/0/UV Video Status Maker/.Temp_Frame");
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    if (new File(dir, children[i]).exists()) {
                        if (new File(dir, children[i]).delete()) {
                            rescanStorage();
                        }
                    }
                }
            }
            if (lastVideoPath != null) {
                File file = new File(lastVideoPath);
                if (file.exists()) {
                    if (file.delete()) {
                        rescanStorage();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the image adapter with the tapped slot. Taps are refused while the progress dialog
     * is showing or absent. Otherwise pickIndex is set and the gallery opens under request code
     * 9162, with a toast if no app can pick images.
     */
    public class ImageSlotClickListener {
        public void onImageSlotClick(View view, int position) {
            if (progressDialog == null || progressDialog.isShowing()) {
                Toast.makeText(hostActivity, "Please Wait while Creating Video.", Toast.LENGTH_SHORT).show();
                return;
            }
            isPickingImage = false;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                pickIndex = position;
                startActivityForResult(intent, 9162);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(hostActivity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the argument assembly off the main thread. FFmpeg itself starts asynchronously, so the
     * task finishes as soon as the command is handed over.
     */
    public class VideoRenderTask extends AsyncTask<Void, Integer, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... voidArr) {
            return this.buildFfmpegCommand(voidArr);
        }

        /**
         * Builds the FFmpeg argument list from the template in this order: image inputs, static
         * inputs, watermark, optional music, the "m", "r" and "d" command parts, an optional audio
         * map, the preset and finally the output path. If reading the JSON throws part-way, the
         * arguments gathered so far are still used. Only an empty list is reported as "Command
         * Empty".
         */
        public Void buildFfmpegCommand(Void... voidArr) {
            try {
                // A new output file for each render. Its path is also stored in outputPath so the
                // completion handlers can find the file.
                final StringBuilder outputPathBuilder = StorageUtils.newOutputPath(hostActivity);
                int i = 0;


                commandArgs = new ArrayList<>();
                int imageInputCounter;
                try {
                    imageInputCounter = 0;
                    int y;

                    // Each template image contributes its own prefix arguments, followed by the
                    // current path from imagePaths, so replaced images are used in place of the
                    // originals.
                    for (y = 0; y < projectJson.getJSONArray("images").length(); y++) {

                        JSONArray imagePrefix = projectJson.getJSONArray("images").getJSONObject(y).getJSONArray("prefix");
                        for (int j = 0; j < imagePrefix.length(); j++) {
                            commandArgs.add(imagePrefix.getString(j));
                        }
                        commandArgs.add(imagePaths[y]);
                        imageInputCounter++;
                    }

                    // Static inputs are template files taken from the project folder as they are.
                    // They also count towards the input index.
                    for (y = 0; y < projectJson.getJSONArray("static_inputs").length(); y++) {

                        JSONArray staticPrefix = projectJson.getJSONArray("static_inputs").getJSONObject(y).getJSONArray("prefix");
                        for (int j = 0; j < staticPrefix.length(); j++) {
                            commandArgs.add(staticPrefix.getString(j));
                        }
                        commandArgs.add(projectDir + "/" + projectJson.getJSONArray("static_inputs").getJSONObject(y).getString("name"));
                        imageInputCounter++;
                    }


                    // The watermark is always an input. Only the image file chosen in startRender
                    // differs.
                    commandArgs.add("-i");
                    commandArgs.add(watermarkPath);
                    imageInputCounter++;


                    if (hasCustomMusic) {
                        commandArgs.add("-i");
                        commandArgs.add(customMusicPath);
                    }

                    // The "m", "r" and "d" arrays are added in that order with their placeholder
                    // tokens replaced. An empty array adds nothing.
                    JSONArray type1 = projectJson.getJSONArray("m");
                    if (type1.length() != 0) {
                        for (int k = 0; k < type1.length(); k++) {
                            commandArgs.add(replacePythonTokens(type1.getString(k)));
                        }
                    }

                    JSONArray type2 = projectJson.getJSONArray("r");
                    if (type2.length() != 0) {
                        for (int k = 0; k < type2.length(); k++) {
                            commandArgs.add(replacePythonTokens(type2.getString(k)));

                        }
                    }
                    JSONArray type3 = projectJson.getJSONArray("d");
                    if (type3.length() != 0) {
                        while (i < type3.length()) {
                            commandArgs.add(replacePythonTokens(type3.getString(i)));
                            i++;
                        }
                    }

                    // imageInputCounter counts one input per image and per static entry, plus the
                    // watermark. With FFmpeg's zero-based input numbering, that is the music
                    // input's index. For example, 3 images, 1 static input and the watermark give
                    // "-map 5:a".
                    if (hasCustomMusic) {
                        commandArgs.add("-map");
                        commandArgs.add(imageInputCounter + ":a");
                    }

                    // The output path must stay last, after all options.
                    commandArgs.add("-preset");
                    commandArgs.add("ultrafast");
                    commandArgs.add(outputPathBuilder.toString());

                } catch (java.lang.Exception e1) {
                }
                try {
                    String[] ffmpegArgs = new String[commandArgs.size()];
                    ffmpegArgs = commandArgs.toArray(ffmpegArgs);
                    outputPath = outputPathBuilder.toString();
                    if (ffmpegArgs.length != 0) {
                        executeFfmpeg(ffmpegArgs);
                    } else {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_SHORT).show();
                        });
                    }

                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
