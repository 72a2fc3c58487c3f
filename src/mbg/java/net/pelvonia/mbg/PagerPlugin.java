/*
 * Hooks into MyBatis Generator so that each generated Example class carries a protected page field
 * of the Pager type with a setter and getter. Both selectByExample mappings end in a conditional
 * LIMIT clause that reads that field. The generator calls modelExampleClassGenerated for the Java
 * side and the two sqlMap callbacks for the XML side, and returning true from each keeps the
 * generated element.
 */
package net.pelvonia.mbg;

import java.util.List;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.api.dom.xml.Attribute;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;

/**
 * MyBatis Generator plugin: every Example gets setPage(Pager)/getPage(), and selectByExample
 * (with and without BLOBs) gets a LIMIT from it. countByExample ignores the page.
 */
public class PagerPlugin extends PluginAdapter {

	private static final FullyQualifiedJavaType PAGER = new FullyQualifiedJavaType("com.youymi.youymiframework.data.Pager");

	/**
	 * No configuration is needed, so the plugin is accepted as it stands.
	 */
	public boolean validate(List<String> warnings) {
		return true;
	}

	@Override
	public boolean modelExampleClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
		// The import lets the generated field, setter and getter use the short type name.
		topLevelClass.addImportedType(PAGER);
		Field field = new Field();
		field.setVisibility(JavaVisibility.PROTECTED);
		field.setType(PAGER);
		field.setName("page");
		topLevelClass.addField(field);
		Method setter = new Method();
		setter.setVisibility(JavaVisibility.PUBLIC);
		setter.setName("setPage");
		setter.addParameter(new Parameter(PAGER, "page"));
		setter.addBodyLine("this.page = page;");
		topLevelClass.addMethod(setter);
		Method getter = new Method();
		getter.setVisibility(JavaVisibility.PUBLIC);
		getter.setReturnType(PAGER);
		getter.setName("getPage");
		getter.addBodyLine("return page;");
		topLevelClass.addMethod(getter);
		return true;
	}

	@Override
	public boolean sqlMapSelectByExampleWithoutBLOBsElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
		return addLimit(element);
	}

	@Override
	public boolean sqlMapSelectByExampleWithBLOBsElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
		return addLimit(element);
	}

	/**
	 * Appends the if element after everything already in the select, so the LIMIT comes last. With
	 * page offset 20 and pageSize 10 the clause reads limit 20, 10 and returns rows 21 to 30,
	 * while a null page leaves the query unbounded.
	 */
	private boolean addLimit(XmlElement element) {
		XmlElement limit = new XmlElement("if");
		limit.addAttribute(new Attribute("test", "page != null"));
		limit.addElement(new TextElement("limit #{page.offset}, #{page.pageSize}"));
		element.addElement(limit);
		return true;
	}
}
