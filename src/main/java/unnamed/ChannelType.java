/*
 * Names four channel kinds as plain constants, with no fields or behavior.
 */
package unnamed;

enum ChannelType {
    PLATFORM,
    USER,
    HQ, // 行情
    H5
}
