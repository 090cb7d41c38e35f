package com.inet.xportal.web.velocity;

import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.directive.Directive;
import com.cloud.parser.runtime.directive.FreedomLineTag;
import com.cloud.parser.runtime.directive.FreedomTag;
import com.inet.xportal.web.tag.TagType;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统加载和解析模版
 *
 */
public enum CloudParserEngine {

    INSTANCE;

    /**
     * Built once with the enum constant, so the directives registered in the EngineHook
     * constructor exist before any caller reaches cache().
     */
    private EngineHook instance = new EngineHook();

    public EngineHook cache() {
        return instance;
    }

    /**
     * 解析模版
     *
     */
    public class EngineHook {

        private final RuntimeInstance engine;

        /**
         * Maps each tag name to the class name passed to addCloudTag; CloudVelocityView loads each
         * value as a directive into the servlet's engine.
         */
        private final Map<String, String> cloudTags = new HashMap<String, String>();

        /**
         * 要忽略的TAG
         */
        private EngineHook() {
            engine = new RuntimeInstance();
            engine.setProperty("input.encoding", "UTF-8");
            engine.setProperty("output.encoding", "UTF-8");
            //编码设置有效合法?
            ignoreDirectives("compressHtml", "compressJs", "compressCss", "tiles");
            //单行的TAG
            ignoreDirective("xtiles", TagType.LINE);
        }

        public Map<String, String> getCloudTags() {
            return cloudTags;
        }

        /**
         * 忽略某个TAG
         */
        public void ignoreDirectives(String... names) {
            for (String name : names) {
                ignoreDirective(name, TagType.BLOCK);
            }
        }

        /**
         * Add a taglib
         */
        public void addPresentationTag(final String tag) {
            engine.loadDirective(tag);
        }

        /**
         * 添加一个TAG
         * 
         * @param name TAG名字
         * @param type TAG类型
         * @param tag TAG标签
         */
        public void addCloudTag(final String name, final TagType type, String tag) {
            // Putting an existing name again replaces its class name, and the name is also
            // registered on this engine through ignoreDirective.
            getCloudTags().put(name, tag);
            ignoreDirective(name, type);
        }

        /**
         * Parse resource-content.
         * 
         * @param context 上下文
         * @param resourceName 名字
         * @param writer 写
         * @throws IOException IO异常
         */
        public void evaluate(final Context context, final String resourceName, final Writer writer) throws IOException {
            engine.evaluate(context, writer, resourceName, resourceName);
        }

        /**
         * Parse XML from page-content.
         * 
         * 等价与parse(ParserContext dto, ParserContext.getContext(), content, writer)
         * 
         * @param dto 上下文
         * @param content 内容
         * @param writer 写
         */
        public void parser(ParserContext dto, String content, Writer writer) {
            parser(dto, dto.getContext(), content, writer);
        }

        /**
         * Parse XML from page-content.
         * 
         * 等价与engine.evaluate(context, writer, content, content);
         * 
         * @param dto 上下文
         * @param context velocity上下文
         * @param content 内容
         * @param writer 写
         */
        public void parser(ParserContext dto, Context context, String content, Writer writer) {
            // This replaces whatever is stored under the key in the given context, so a context
            // reused across parses holds only the last dto.
            context.put("PARSER_CONTEXT_NAME", dto);
            engine.evaluate(context, writer, content, content);
        }

        /**
         * 忽略一个TAG
         * 
         * @param tag TAG名字
         * @param type TAG类型
         */
        private void ignoreDirective(final String tag, final TagType type) {
            Directive directive;
            // Any type other than BLOCK, null included, produces a line tag.
            if (TagType.BLOCK.equals(type)) {
                directive = new FreedomTag();
            } else {
                directive = new FreedomLineTag();
            }
            ((FreedomTag) directive).setName(tag);
            engine.addDirective(directive);
        }
    }
}
