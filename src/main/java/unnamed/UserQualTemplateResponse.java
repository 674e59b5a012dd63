/*
 * Fetches a qualification template for a type: a titled form with an id and code, whose records
 * are QualItem entries that may each hold QualOption choices in items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class UserQualTemplateResponse extends BaseMode {
    public ArrayList<QualItem> records;
    public String title;
    public int id;
    public int code;

    /**
     * One selectable option with a name, id and val, plus int max and min bounds.
     */
    public static class QualOption implements Serializable {
        public String name;
        public int id;
        public String val;
        public int max;
        public int min;
    }

    public static class QualItem implements Serializable {
        public String title;
        public int right;
        public String desc;
        public String real_name;
        public int type;
        public String identity_id;
        public int num;

        /**
         * These three fields give the title, default and description text for an item's input.
         */
        public String input_title;
        public String input_default;
        public String input_desc;

        public ArrayList<QualOption> items;
    }

    public static class QualTemplateRequest implements Serializable {
        public int type;
    }

    public static void queryUserQualTemplate(QualTemplateRequest req,
                                             NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.USER_GET_QUAL_TEMP, req, UserQualTemplateResponse.class, 0, true);
    }

}
