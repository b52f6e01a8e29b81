/*
 * Shared status labels, message flags, result keys and small numeric codes used across the app.
 */
package com.solnero.imagetowrod.constants;

public class Constants {

    // image status
    public static final String STATUS_IMAGE_FAIL = "处理失败";
    /**
     * Status values are user-facing Chinese labels, so code comparing statuses must match these
     * exact strings.
     */
    public static final String STATUS_IMAGE_UNDO = "未处理";
    public static final String STATUS_IMAGE_DOING = "正在处理";
    public static final String STATUS_IMAGE_SUCCESS = "处理成功";
    public static final String STATUS_IMAGE_PART_SUCCESS = "部分成功";
    public static final String STATUS_IMAGE_PART_FAIL = "部分失败";
    public static final int SYSTEM_TIME = 10001;

    /**
     * Each flag value is distinct from the others here, including SYSTEM_TIME.
     */
    public static final int FLAG_UPLOAD_IMAGE_PARAMS = 100005;
    public static final int FLAG_UPLOAD_IMAGE = 100001;

    public static final int FLAG_UPLOAD_TEXT_TRANSLATE_PARAMS = 100007;

    public static final int FLAG_WATTING_REQUEST = 100004;
    /**
     * Distinct string keys, so results stored under them don't overwrite one another.
     */
    public static final String SCAN_RESULTS = "scan_result";
    public static final String SCAN_RESULT_PATHS = "scan_result_path";
    public static final String SELECT_RESULT = "select_result";
    // 重拍
    public static final int REMAKE_CAMREA = 17;
    // 历史记录
    public static final int REMAKE_HISTORY = 18;
    // 请求次数
    public static final int RequestCount = 20;

}
