/*
 * Plain data holder for one serving or neighbouring cell as filled by CellInfoManager, with a
 * toString for logging.
 */
package com.welmerex.xloc.locate;

public class CellInfo {
    /**
     * GSM ID
     */
    public int cellId = -1; // gsm
    /**
     * 移动国家代码
     */
    public String mobileCountryCode = "";
    /**
     * 移动网络代码
     */
    public String mobileNetworkCode = "";
    /**
     * 区域码
     */
    public int locationAreaCode;
    /**
     * 无线网络类型
     */
    public String radioType = "";
    /**
     * 纬度
     */
    public long latitude = 0;
    /**
     * 经度
     */
    public long longitude = 0;
    /**
     * CDMA 参数 基站纬度
     */
    public long baseLatitude = 0;
    /**
     * CDMA 参数 基站经度
     */
    public long baseLongitude = 0;

    /**
     * 设置基站经纬度信息
     * 
     * @param baseLt
     * @param baseLg
     */
    public void setBaseLocation(long baseLt, long baseLg) {
        // Only stores the values; CellInfoManager passes CDMA station coordinates already cast to
        // long.
        this.baseLatitude = baseLt;
        this.baseLongitude = baseLg;
    }

    @Override
    public String toString() {
        // Leaves out the base station coordinates and ends with CRLF, so entries can be appended
        // line by line.
        return "  cellId:" + cellId + "  mobileCountryCode:"
                + mobileCountryCode + "  mobileNetworkCode:"
                + mobileNetworkCode + "  locationAreaCode :"
                + locationAreaCode + "  radioType :" + radioType
                + "  latitude :" + latitude + "  Longitude :" + longitude
                + "\r\n";
    }

}
