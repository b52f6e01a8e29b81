package com.solnero.imagetowrod.global;

import com.solnero.imagetowrod.bean.Scheme;

/**
 * 会员套餐。价格为唯一的 Double 实例：VIPActivity / OpenVIPActivity 用 == 比较 orderInfo.getPrice()
 */
public class Products {

    /**
     * 月包
     */
    public static final Scheme scheme_1 = new Scheme("月包", Double.valueOf(18.0));
    /**
     * 年包
     */
    public static final Scheme scheme_2 = new Scheme("年包", Double.valueOf(68.0));
    /**
     * 三年包（默认选中）
     */
    public static final Scheme scheme_3 = new Scheme("三年包", Double.valueOf(128.0));
}
