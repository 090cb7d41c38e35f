/*
 * Compiles the body of an `xvariable` block as an MVEL expression and stores the compiled form in
 * `ExpressionManager` under an id computed from the body text. The variable name is then recorded
 * in the "variable" parser-variable group as a pair of that id and the marker "xvariable". Nothing
 * is written to the output.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.ExpressionManager;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.StringUUID;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalPresentationTag
public class XVariableTag extends BaseTag {

    private static final Logger logger = LoggerFactory.getLogger(XVariableTag.class);
    @Override
    public String getName() {
        return "xvariable";
    }

    @Override
    public int getType() {
        // Returns 1, as ZoneContentTag does; both read their content from the literal body.
        return 1;
    }

    @Override
    protected void render(List<String> params, String literal, ParserContext context, Writer writer) throws ResourceNotFoundException,
            ParseErrorException, MethodInvocationException, IOException {
        // Requires exactly one parameter, the variable name, plus a non-empty body; otherwise
        // nothing is recorded.
        if (CollectionUtils.isEmpty(params) || !StringUtils.hasLength(literal) || params.size() != 1) return;
        Map<String, Object> vars = getParserVariables(context, "variable");
        String name = ((String) parameter(0)).trim();
        logger.debug("Content of {} variable: {}", name, literal);
        try{
            // The optimizer setting is global to MVEL. The second call leaves "reflective" as the
            // default for this and later compilations.
            OptimizerFactory.setDefaultOptimizer("ASM");
            OptimizerFactory.setDefaultOptimizer("reflective");
            Serializable serializable = MVEL.compileExpression(literal);
            String id = StringUUID.uuid(literal).toString();
            ExpressionManager.INSTANCE.setExpression(id, serializable);
            // Declaring the same name again replaces the earlier id pair.
            vars.put(name, new String[]{id, "xvariable"});
            setParserVariables(context, "variable", vars);
        } catch (Exception exp) {
            // On a compile failure the variable is not recorded and the parser variables are left
            // unchanged.
            logger.error("Unable to compile body of {} variable", name, exp);
        }
    }
}
