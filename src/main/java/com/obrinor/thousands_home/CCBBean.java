package com.obrinor.thousands_home;

/**
 * Fixed field values for one payment request; every field is a public, mutable String, including
 * amount and timeout.
 */
public class CCBBean {
    public String BRANCHID ="320000000" ;//分行代码
    public String CURCODE = "01";//币种代码
    public String GATEWAY = "0";//网关类型
    public String MAC = "YOUR_MAC";//校验串
    public String MERCHANTID = "YOUR_MERCHANT_ID";//商户代码
    public String ORDERID = "zd-20210506-2760-01";//订单号
    public String PAYMENT ="5376.48" ;//支付金额
    public String POSID = "052917584";//柜台代码
    public String REMARK1 ="" ;//备注1
    public String REMARK2 ="" ;//备注2
    public String TIMEOUT ="" ;//超时时间
    public String TXCODE = "530550";//交易代码
    public String TYPE ="1" ;//接口类型
}
