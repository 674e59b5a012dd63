/*
 * Mutable carrier for one stock table row, including the abbr column that StockInfo leaves out.
 */
package unnamed;

/**
 * One row of the stock table, as read from the shipped stock list.
 */
public class StockRecord {
    public String code;
    public String name;
    public String market;
    public String abbr;
}
