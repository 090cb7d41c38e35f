package com.inet.xportal.web.optimizer;

import com.github.sommeri.less4j.Less4jException;
import com.github.sommeri.less4j.LessCompiler;
import com.github.sommeri.less4j.core.DefaultLessCompiler;
import com.google.javascript.jscomp.CompilationLevel;
import com.google.javascript.jscomp.Compiler;
import com.google.javascript.jscomp.CompilerOptions;
import com.google.javascript.jscomp.SourceFile;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compresses scripts (Closure Compiler, simple optimizations) and style sheets, and compiles LESS
 * (less4j).
 */
public class ClosureFactory {

    private static final Logger logger = LoggerFactory.getLogger(ClosureFactory.class);

    /**
     * The compressed script; the script unchanged when it does not compile.
     */
    public static String javascript(String script) {
        Compiler compiler = new Compiler();
        CompilerOptions options = new CompilerOptions();
        CompilationLevel.SIMPLE_OPTIMIZATIONS.setOptionsForCompilationLevel(options);
        options.setEmitUseStrict(false);
        if (compiler.compile(SourceFile.fromCode("externs.js", ""), SourceFile.fromCode("input.js", script), options).success) {
            return compiler.toSource();
        }
        logger.warn("Script is not compressed: {}", compiler.getErrors());
        return script;
    }

    /**
     * The compressed style sheet; the style sheet unchanged when it does not parse.
     */
    public static String css(String css) {
        try {
            return compiler(css, true);
        } catch (Less4jException e) {
            logger.warn("Style sheet is not compressed: {}", e.getMessage());
            return css;
        }
    }

    /**
     * The CSS of the deployed LESS file (webfile relative to the static path, under the site folder
     * when site content is local), compressed when the compressor is on.
     */
    public static String less(String site, String webfile) throws IOException, LessException {
        String base = ConfigureLoader.INSTANCE.localSiteContent()
                ? FileUtil.pathBuilder(WebContext.INSTANCE.cache().getStaticPath(), "site", site)
                : WebContext.INSTANCE.cache().getStaticPath();
        File file = new File(FileUtil.pathBuilder(base, webfile));
        try {
            LessCompiler.Configuration configuration = new LessCompiler.Configuration();
            configuration.setCompressing(ConfigureLoader.INSTANCE.compressor());
            return new DefaultLessCompiler().compile(file, configuration).getCss();
        } catch (Less4jException e) {
            throw new LessException(file.getPath() + ": " + e.getMessage(), e);
        }
    }

    private static String compiler(String source, boolean compressing) throws Less4jException {
        LessCompiler.Configuration configuration = new LessCompiler.Configuration();
        configuration.setCompressing(compressing);
        return new DefaultLessCompiler().compile(source, configuration).getCss();
    }
}
