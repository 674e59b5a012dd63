/*
 * Read-only value for one stock: code, name and market. getKey returns the code, and the
 * no-argument constructor leaves all three fields null.
 */
package unnamed;

/**
 * One stock of the app's stock list: code, name and market ("SH" or "SZ").
 */
public class StockInfo implements KeyedMode {
    private String code;
    private String name;
    private String market;

    public StockInfo() {
    }

    public StockInfo(String code, String name, String market) {
        this.code = code;
        this.name = name;
        this.market = market;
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
}
