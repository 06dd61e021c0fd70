/*
 * Gson reads this response into tutorialNotes and tutorialList under the data key; either list is
 * nullable, so it is null when its key is absent.
 */
package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RequestTutorialModel(
    @SerializedName("data")
    val data: ItemList
) : RequestResultModel() {
    data class ItemList(
        @SerializedName("tutorialNotes")
        val tutorialNotes: ArrayList<TutorialNote>?,
        @SerializedName("tutorialList")
        val tutorialList: ArrayList<TutorialItem>?
    )

    /**
     * Each note has an Int bg besides its name and link; TutorialItem has only name and link.
     */
    data class TutorialNote(
        val bg: Int,
        val name: String,
        val link: String
    )

    data class TutorialItem(
        val name: String,
        val link: String
    )
}
