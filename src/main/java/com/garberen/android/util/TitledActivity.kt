package com.garberen.android.util

import android.os.Bundle
import android.widget.TextView
import com.garberen.pollackshorescontainer.R

/** A screen that shows only its title (its name), for screens the app opens that hold nothing more here. */
abstract class TitledActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain titledScreenText, or the line after next fails.
        setContentView(R.layout.activity_titled)
        // The bar title and the body both show screenName.
        title = screenName
        findViewById<TextView>(R.id.titledScreenText).text = screenName
    }
}
