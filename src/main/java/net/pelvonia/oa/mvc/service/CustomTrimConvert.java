/*
 * Spring String-to-String converter that trims both ends of each value and turns null, empty or
 * whitespace-only input into null. For example, "  a b " becomes "a b" and "   " becomes null.
 */
package net.pelvonia.oa.mvc.service;

import org.springframework.core.convert.converter.Converter;

/**
 * 处理多参数下，对参数自动过滤两端空格
 * <p>
 */
public class CustomTrimConvert implements Converter<String, String> {

    // 处理自动去除两端空格
    @Override
    public String convert(String source) {
        try {
            if (null == source)
                return null;
            source = source.trim();
            if ("".equals(source))
                return null;
            return source;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
