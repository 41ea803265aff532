// Stand-in for the platform enum kd.bos.lang.Lang: only the members this project calls.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
