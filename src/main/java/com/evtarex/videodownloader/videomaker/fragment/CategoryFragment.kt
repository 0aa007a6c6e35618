/*
 * Shows one category's templates and provides steps that other screens reuse. showTemplates sends
 * a template call and fills a root's grid with the answer. openTemplate downloads a template's
 * files on a background thread, then opens the editor on the local folder. The fragment inflates
 * the same activity_list layout the activities use, so showTemplates finds the list and empty
 * views in either.
 */
package com.evtarex.videodownloader.videomaker.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.evtarex.videodownloader.videomaker.activity.VideoEditorActivity
import com.evtarex.videodownloader.videomaker.adapter.GridAdapter
import com.evtarex.videodownloader.videomaker.model.Template
import com.evtarex.videodownloader.videomaker.model.TemplateResponse
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import videomaker.slideshow.editor.photo.editor.R
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** One category's templates from the server, in a grid. */
class CategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The category argument becomes the body's cat property; newInstance sets it, and with no
        // arguments requireArguments throws.
        val body = ApiClient.appBody("cat", requireArguments().getString(ARG_CATEGORY))
        showTemplates(requireActivity(), view, ApiClient.service().getTemplates(body))
    }

    companion object {
        private const val ARG_CATEGORY = "category"
        private const val ARG_PARAM2 = "param2"

        /**
         * The arguments bundle survives fragment recreation, which is why the category is read
         * back from it rather than kept in a field.
         */
        fun newInstance(category: String, param2: String) = CategoryFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_CATEGORY, category)
                putString(ARG_PARAM2, param2)
            }
        }

        /** Shows the templates the call answers in root's grid; a tap opens one in the editor. */
        fun showTemplates(activity: Activity, root: View, call: Call<TemplateResponse>) {
            // enqueue runs the request off the main thread, and ApiClient's callback executor
            // delivers both callbacks on the main thread, so they can touch views directly.
            call.enqueue(object : Callback<TemplateResponse> {
                // An error response, a null body or a null template list each show as an empty
                // grid with the no_data text.
                override fun onResponse(call: Call<TemplateResponse>, response: Response<TemplateResponse>) =
                    show(response.body()?.templates.orEmpty())

                // A network failure is shown the same way as an empty result.
                override fun onFailure(call: Call<TemplateResponse>, t: Throwable) = show(emptyList())

                fun show(templates: List<Template>) = GridAdapter(templates, { template, thumb, name ->
                    name.text = template.name
                    // A template without a thumbnail URL leaves the tile's image untouched.
                    if (!template.thumbnail.isNullOrEmpty()) Picasso.get().load(template.thumbnail).into(thumb)
                }, { openTemplate(activity, it) }).showIn(root, R.string.no_data)
            })
        }

        /** Downloads the template's files into the app's files, then opens the editor on that folder. */
        fun openTemplate(activity: Activity, template: Template) {
            // The local folder is named after the last path segment of the template's folder URL:
            // a folder ending in .../birthday/ gives templates/birthday, because trimEnd drops the
            // trailing slash before the split.
            val folder = File(activity.filesDir, "templates/" + template.folder.trimEnd('/').substringAfterLast('/'))
            // Network and file I/O run on a plain background thread. Each tap starts a new thread,
            // and a repeat download reuses the same folder and overwrites its files.
            thread {
                try {
                    folder.mkdirs()
                    for (name in template.files) {
                        // Each file URL is the folder URL with the name appended, so the folder
                        // URL must end with a slash.
                        URL(template.folder + name).openStream().use { input ->
                            File(folder, name).outputStream().use { input.copyTo(it) }
                        }
                    }
                    // The editor starts only after every file is written; any exception stops the
                    // loop and shows download_failed, leaving files already written in place.
                    activity.runOnUiThread {
                        activity.startActivity(Intent(activity, VideoEditorActivity::class.java)
                            .putExtra("filepath", folder.path).putExtra("name", template.name))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.runOnUiThread { Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }
}
