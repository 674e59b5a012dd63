/*
 * Fetches a ranking list through sendRequest with no body; each RankItem has a nickname, a string
 * rank, an int no, a buy count and a float next_limit_up.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class RankListResponse extends BaseMode {
    public List<RankItem> records;

    public static class RankItem implements IMode {
        public String nick_name;
        public String rank;
        public int buy_times;
        public int no;
        public float next_limit_up;
    }

    public static void queryRankList(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(
                ApiAction.GET_RANK_LIST, null, RankListResponse.class);
    }
}
