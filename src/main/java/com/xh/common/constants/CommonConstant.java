/*
 * Holds the user type codes and the key name they are stored under, along with mutable static
 * values for school-module entry, class id and service id.
 */
package com.xh.common.constants;

public class CommonConstant {

  /**
   * 1:学生 4:教师
   */
  public static final String USER_TYPE = "usertype";
  public static final int USER_TYPE_STUDENT = 1;
  public static final int USER_TYPE_TEACHER = 4;

  /**
   * 是否从学校模块进入,默认false,不是进入校园资源
   */
  public static boolean IS_SCHOOL_MODEL = false;

  /**
   * 班级id
   */
  public static int CLASS_ID = 0;

  /**
   * 服务id
   */
  public static String APP_SERVICE_ID = "SA104021";
}
