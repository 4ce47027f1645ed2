/*
 * Audio entry with category AUDIO and extension sets grouped by format.
 */
package com.pelrivik.android.keepfile.model

class MsAudioInfo : MsBaseInfo() {

    companion object {
        val mp3Extensions = setOf("mp3")
        val wavExtensions = setOf("wav")
        val otherAudioExtensions = setOf("aac", "ape", "cda", "mid", "wma", "rm", "ogg", "flac")

        /**
         * Union of the three sets above: ten extensions in all.
         */
        val audioExtensions = mp3Extensions + wavExtensions + otherAudioExtensions
    }

    override var category = FileCategory.AUDIO
}
