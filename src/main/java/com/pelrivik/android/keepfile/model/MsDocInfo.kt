/*
 * Document entry built on MsFileInfo, with extension sets per document family.
 */
package com.pelrivik.android.keepfile.model

class MsDocInfo : MsFileInfo() {

    companion object {
        val pdfExtensions = setOf("pdf")
        val txtExtensions = setOf("txt")
        val docExtensions = setOf("doc", "docx")
        val pptExtensions = setOf("ppt", "pptx")
        val excelExtensions = setOf("xls", "xlsx","csv")
        val cadExtensions = setOf("psd","ai","dwg","dxf","dwt")

        /**
         * Union of the six sets: fourteen extensions, e.g. csv counts with spreadsheets and psd
         * with CAD.
         */
        val allDocExtensions =
            docExtensions + excelExtensions + pptExtensions + pdfExtensions + txtExtensions + cadExtensions
    }

    override var category: FileCategory = FileCategory.DOC
}
