/*
 * Holds two constant lists of URL path fragments: one named for reporting and one named for
 * exclusion from reporting.
 */
package com.xh.common.http

object ReportConfig {

    val reportUrlKey:List<String> = listOf(
        "/directory",
        "/start_practice",
        "/record",
        "/ancient/save",
        "/wordStudy",
        "/word/getWordList",
        "/submit",
        "/books/resource"
        ,"/ancient/ancientLearning"
    )

    val excludeReportUrl:List<String> = listOf(
        "home/nowProgress"
    )
}
