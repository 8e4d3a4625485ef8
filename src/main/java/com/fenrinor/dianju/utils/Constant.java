package com.fenrinor.dianju.utils;

import com.fenrinor.dianju.model.BrandModel;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    /** The fixed brands ("fixed" == "1") shown by the tab 2 lists. */
    public static List<BrandModel> modelList = new ArrayList<>();
    /** The WeChat login code, set by WXEntryActivity. */
    public static String code;
}
