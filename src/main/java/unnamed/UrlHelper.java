/*
 * Builds a URL by appending name=value pairs to an ApiAction's base URL.
 */
package unnamed;

public class UrlHelper {
    public static UrlBuilder createBuilder(ApiAction api) {
        return new UrlBuilder(api.getUrl());
    }

    public static class UrlBuilder {
        private String baseUrl;
        private String query;

        public UrlBuilder(String baseUrl) {
            query = "";
            this.baseUrl = baseUrl;
        }

        public UrlBuilder addParam(String name, long value) {
            return addParam(name, Long.toString(value));
        }

        public UrlBuilder addParam(String name, String value) {
            // The first parameter starts the query with ? and later ones add &. For example,
            // addParam("a", 1) then addParam("b", "x") on base u gives u?a=1&b=x, with names and
            // values appended exactly as given.
            if (query == null || query.length() == 0)
                query = "?" + name + "=" + value;
            else
                query += "&" + name + "=" + value;

            return this;
        }

        public String build() {
            return baseUrl + query;
        }
    }
}
