/*
 * Builds a tag-search request and hands it to CategoryFragment.showTemplates, which fills this
 * activity's list layout with the templates the server returns.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evtarex.videodownloader.videomaker.fragment.CategoryFragment
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient
import videomaker.slideshow.editor.photo.editor.R

/** The templates whose tags match the word in "tag_search". */
class SearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // The body carries the app name plus a tag property; a missing extra sends tag as JSON
        // null.
        val body = ApiClient.appBody("tag", intent.getStringExtra("tag_search"))
        CategoryFragment.showTemplates(this, findViewById(android.R.id.content), ApiClient.service().searchTemplates(body))
    }
}
