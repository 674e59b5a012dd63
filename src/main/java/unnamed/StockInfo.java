package unnamed;

/**
 * One stock of the app's stock list: code, name, market ("SH" or "SZ") and the name's initials.
 */
public class StockInfo implements KeyedMode {
    private String code;
    private String name;
    private String market;
    private String abbr;

    public StockInfo() {
    }

    public StockInfo(String code, String name, String market, String abbr) {
        this.code = code;
        this.name = name;
        this.market = market;
        this.abbr = abbr;
    }

    @Override
    public String getKey() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public String getStockName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    public String getAbbr() {
        return abbr;
    }
}
