/*
 * Holds the role name and the format-string pieces of Java source text for a generated rule class
 * that extends RuleAbstract.
 */
package com.inet.xportal.rule;

public interface RuleConstant {

	String ROLE_RULE = "$sub_admin";

	String RULE_PACKAGE = "package com.inet.xportal.rule.complier;\n";

	String DATATYP_IMPORT = "import java.util.*;\n";

	String ANOTHER_IMPORT = "import %s;\n";

	/**
	 * The placeholders are the field type, the field name and the key passed to getObject.
	 */
	String DECLARE_PARAM0 = "private %s %s = getObject(\"%s\");\n";

	String DECLARE_PARAM1 = "private %s %s = %s;\n";

	String RULESTART_BODY = "public class %s extends RuleAbstract<%s> {\n";
	
	String RULEEND_SCOPE = "}\n"; 

}
