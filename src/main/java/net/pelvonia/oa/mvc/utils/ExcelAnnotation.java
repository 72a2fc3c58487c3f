/*
 * A runtime annotation on fields or methods, so export code can read it through reflection to name
 * each Excel column and place it.
 */
package net.pelvonia.oa.mvc.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description excel导出注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ExcelAnnotation {

	String exportName(); //导出列名称
	
    int order() default -1; //导出列顺序
      
}
