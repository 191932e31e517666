/*
 * Accepts names of 2 to 10 characters, each a CJK ideograph in U+4E00–U+9FA5 or a middle dot; any
 * exception, such as one from a null name, yields false.
 */
package com.caltezo.huzhu.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NameValidator {
  /**
   * 判断是否为合法的中国人姓名
   */
  public static boolean isChineseName(String name) {

    boolean isNameValid = false;
    try {
      Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5·]{2,10}");
      Matcher matcher = pattern.matcher(name);
      isNameValid = matcher.matches();
    } catch (Exception e) {
    }
    return isNameValid;
  }
}
