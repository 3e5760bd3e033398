/*
 * Describes a search site by id, names, domain and two URL templates. Both templates carry a {q}
 * placeholder, and the paged one also carries {p}. The Site enum holds the fixed sources. The
 * first constant has id 2 and the second id 1, so ids follow neither declaration order nor
 * ordinal().
 */
package com.galrabex.beyranmscplyr.item_models;

public class SearchSource {

    public int id;
    public String baseUrl;
    public String sourceName;
    public String shortName;
    public String domain;
    public String searchUrlTemplate;
    public String searchUrlWithPageTemplate;

    public SearchSource(int id, String baseUrl, String sourceName, String sourceShortName, String domain, String searchUrlTemplate, String searchUrlWithPageTemplate) {
        this.id = id;
        this.baseUrl = baseUrl;
        this.sourceName = sourceName;
        this.shortName = sourceShortName;
        this.domain = domain;
        this.searchUrlTemplate = searchUrlTemplate;
        this.searchUrlWithPageTemplate = searchUrlWithPageTemplate;
    }

    public enum Site {
        MP3PN(new SearchSource(2, "http://mp3pn.biz", "Source 2", "S2", "mp3pn.biz", "http://mp3pn.biz/search/s/f/{q}/", "http://mp3pn.biz/search/s/f/{q}/page/{p}/")),
        TUBIDY(new SearchSource(1, "http://tubidy.mobi", "Source 1", "S1", "tubidy.mobi/", "http://tubidy.mobi/search.php?q={q}", "http://tubidy.mobi/search.php?q={q}&pn={p}"));

        private SearchSource searchSource;

        Site(SearchSource searchSource) {
            this.searchSource = searchSource;
        }

        public SearchSource getSearchSource() {
            return this.searchSource;
        }
    }
}
