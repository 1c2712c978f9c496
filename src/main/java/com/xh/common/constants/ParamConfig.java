/*
 * Declares string constants as interface fields: an app id, business, file and IM server type
 * codes in LAN and school-LAN forms, and test and production root URLs.
 */
package com.xh.common.constants;

public interface ParamConfig {
    String APP_ID = "CA003001"; //应用id

    String SCHOOL_LAN_SERVER_TYPE_IM = "BSB301002";

    String LAN_SERVER_TYPE_IM = "BSB301006";//im服务器类型
    String LAN_SERVER_TYPE_FILE = "BSB301008";//文件服务器类型

    String WEBCODE = "WEB011014";

    String SCHOOL_LAN_SERVER_TYPE_FILE = "SB103013";

    String SERVER_TYPE_BUSINESS = "SA104021";
    String SCHOOL_LAN_SERVER_TYPE_BUSINESS = "BSB301004";//业务服务器类型
    String LAN_SERVER_TYPE_BUSINESS = "BSB301005";//业务服务器类型
    String PUBLIC_BASE_ROOT_URL_TEST = "http://192.168.81.116:9028";//测试地址
    String PUBLIC_BASE_ROOT_FILE_TEST = "";//测试地址

    String PUBLIC_BASE_ROOT_URL_PRODUCTION = "";//生产地址
    /**
     * Points to the same value as the school-LAN file server type.
     */
    String SERVER_TYPE_FILE = SCHOOL_LAN_SERVER_TYPE_FILE;

    //默认地址
    String TEST_DEFAULT_URL = "http://test.example";//测试地址
    String PRO_DEFAULT_URL = "https://prod.example";//生产地址
}
