package com.inet.xportal.web.tag;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.data.ContextDTO;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ognl.OgnlContext;

import org.apache.commons.io.IOUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.ASTBlock;
import org.apache.velocity.runtime.parser.node.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom tag class created for easing velocity tags creation.
 * <p>
 * Subclasses are annotated with XPortalCloudTag, which gives the tag name and type, and get access to the
 * velocity context and the current action.
 *
 *
 */
public abstract class CloudTag extends Directive
{
    /**
     * Shared by all subclasses, which log through it.
     */
    protected static final Logger logger = LoggerFactory.getLogger(CloudTag.class);

    // tag name
    private String name;

    // Tag Type
    private int type = TagType.LINE.getType();

    /**
     * These fields are overwritten on every render call and describe only the call in progress.
     */
    protected InternalContextAdapter context = null;

    /**
     * Set to the last ASTBlock child seen by render; keeps its earlier value when a call has no
     * block.
     */
    protected Node nested = null;

    protected Node current = null;

    protected Writer internalWriter = null;

    /**
     * Cleared at the start of each render and assigned only when an AbstractBaseAction is found.
     */
    protected AbstractBaseAction action = null;

    /**
     * constructor
     */
    public CloudTag()
    {
        // Without XPortalCloudTag the name stays null and the type stays LINE.
        if (this.getClass().isAnnotationPresent(XPortalCloudTag.class))
        {
            XPortalCloudTag tag = this.getClass().getAnnotation(XPortalCloudTag.class);
            this.name = tag.name();
            this.type = tag.type().getType();
            logger.debug("The tag name {} with type {}", name, type);
        }
    }

    
    /**
     * getname of the tag
     * @return the name
     */
    @Override
    public final String getName()
    {
        return name;
    }


    /**
     * @return the type
     */
    @Override
    public final int getType()
    {
        return type;
    }
    
    
    
    /**
     * @param index index
     * @return string
     */
    protected String getLiteral(int index) {
        
        // An out-of-range index gives "" rather than throwing.
        if(index >=0 && index < current.jjtGetNumChildren()) {
            return current.jjtGetChild(index).literal();
        }
        
        return "";
    }

    /**
     * get ContextDTO object
     * @return ContextDTO
     */
    protected final ContextDTO getContextDTO() {
        // Expects a ContextDTO under "ctx": absent gives null, another type throws
        // ClassCastException.
        return ((ContextDTO)getObject("ctx"));
    }

    /**
     * Request Anction context from context map
     */
    private void requestActionContext()
    {
        // The Struts context map is tried first. The OgnlContext stored under "context" in the
        // Velocity context is used only when no action is set.
        this.action = null;
        if (ServletActionContext.getContext().getContextMap().containsKey("action")) {
            Object object = ServletActionContext.getContext().getContextMap().get("action");
            if (object != null && object instanceof AbstractBaseAction) {
                this.action = (AbstractBaseAction)object;
            }
       }

        if (this.action == null && this.context.containsKey("context")) {
            Object object = this.context.get("context");
            if (object != null && object instanceof OgnlContext)
            {
                OgnlContext ctxObject = (OgnlContext)object;
                if (ctxObject.containsKey("action")) {
                    object = ctxObject.get("action");
                    if (object != null && object instanceof AbstractBaseAction) {
                        this.action = (AbstractBaseAction)object;
                    }
                }
            }
        }
     }

    /* 
     * (non-Javadoc)
     * @see org.apache.velocity.runtime.directive.Directive#render(org.apache.velocity.context.InternalContextAdapter, java.io.Writer, org.apache.velocity.runtime.parser.node.Node)
     */
    @Override
    public final synchronized boolean render(InternalContextAdapter context, Writer internalWriter, Node current) throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
    {

        this.context = context;
        this.internalWriter = internalWriter;
        this.current = current;

        // arguments
        logger.debug("Parsing {} tag with {} parameter(s).", this.getName(), current.jjtGetNumChildren());
        
        // Request Action Context
        requestActionContext();
        logger.debug("Locale : {}", Locale.getDefault().getDisplayName());

        // Non-block children are evaluated in order into the parameter list. The block child is
        // kept in nested and not passed, e.g. #cache(60) ... #end gives [60].
        List<Object> values = new ArrayList<Object>();
        Node child = null;
        for (int i = 0; i < current.jjtGetNumChildren(); i++)
        {
            child = current.jjtGetChild(i);
            if (child != null)
            {
                if (child instanceof ASTBlock)
                {
                    logger.debug("Get value of ASTBlock {}", child.literal());
                    nested = child;
                } else
                {
                    logger.debug("Get value of parameter {}", child.literal());
                    values.add(child.value(context));
                }
            }
        }

        // The block renders only for BLOCK tags whose render returned true, and its output passes
        // through afterBlockRender before being written.
        if (render(values, internalWriter) && getType() == TagType.BLOCK.getType())
        {
            internalWriter.write(afterBlockRender(blockRender(context, nested)));
        }

        // Always reports success to Velocity, whatever the subclass did.
        return true;
    }

    
    /**
     * process block content after rendering 
     * @param rawData original block render result
     * @return the processed result
     */
    protected String afterBlockRender(String rawData)
    {
        // By default the block output passes through unchanged.
        return rawData;
    }
    
    
    /**
     * render block tag
     *
     * @param context context
     * @param node node (#block ... #end)
     * @return the rendered data
     * @throws ResourceNotFoundException resource not found
     * @throws ParseErrorException parse error
     * @throws MethodInvocationException invocation error
     * @throws IOException io error
     */
    private String blockRender(InternalContextAdapter context, Node node) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException 
    {
        // Block output is buffered so afterBlockRender can transform it as a whole.
        StringWriter stringWriter = new StringWriter();
        try {
            nodeRender(context, node, stringWriter);
            return stringWriter.toString();
        } finally {
            IOUtils.closeQuietly(stringWriter);
        }
    }
    

    /**
     * Evaluates the given string as a velocity template over the given context.
     * @param internalContext context 
     *            the internalContext (InternalContext)
     * @param contentFormat format {@link String}
     * @return evaluated results
     * @throws IOException the IO exception
     */
    protected final String evaluate(InternalContextAdapter internalContext, String contentFormat)throws IOException {
        StringWriter stringWriter = new StringWriter();
        try {
            // The template text also serves as the log tag for evaluation errors.
            this.rsvc.evaluate(internalContext, stringWriter, contentFormat, contentFormat);
            return  stringWriter.toString();
        } finally {
            IOUtils.closeQuietly(stringWriter);
        }
    }
    

    /**
     * render node with current context and write result to a writer
     *
     * @param context context
     * @param node node
     * @param internalWriter writer
     * @throws ResourceNotFoundException resource not found
     * @throws ParseErrorException parse error
     * @throws MethodInvocationException invocation error
     * @throws IOException io error
     */
    protected final void nodeRender(InternalContextAdapter context, Node node, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // Does nothing when any argument is null, e.g. a block tag used without a body.
        if (node != null && context != null && internalWriter != null) {
            logger.debug("nodeRender {}",node);
            node.render(context, internalWriter);
        }
    }

    /**
     * render node with current context and write result to a writer
     *
     * @param node node
     * @param internalWriter writer
     * @throws ResourceNotFoundException resource not found
     * @throws ParseErrorException parse error
     * @throws MethodInvocationException invocation error
     * @throws IOException io error
     */
    protected final void nodeRender(Node node, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        nodeRender(this.context, node, internalWriter);
    }

    /**
     * render nested node with current context and write result to a writer
     *
     * @param internalWriter writer
     * @throws ResourceNotFoundException resource not found
     * @throws ParseErrorException parse error
     * @throws MethodInvocationException invocation error
     * @throws IOException io error
     */
    protected final void nestedRender(Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        nodeRender(nested,internalWriter);
    }

    /**
     * render nested node with current context and write result to current writer
     *
     * @throws ResourceNotFoundException resource not found
     * @throws ParseErrorException parse error
     * @throws MethodInvocationException invocation error
     * @throws IOException io error
     */
    protected final void nestedRender() throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        nestedRender(this.internalWriter);
    }

    /**
     * The object can be returned
     *
     * @param key key
     * @param   <T>  T
     * @return the instance of the Object
     */
    @SuppressWarnings("unchecked")
    protected <T> T getObject(String key) {
        // Null before the first render, since context is assigned there.
        return this.context == null ? null : (T)this.context.get(key);
    }


    /**
     * Renders the tag with the evaluated parameters.
     *
     * @param parameters the evaluated tag parameters
     * @param internalWriter writer
     * @return true if the block of a block tag should be rendered afterwards
     * @throws ResourceNotFoundException resource not found
     * @throws ParseErrorException parse error
     * @throws MethodInvocationException invocation error
     * @throws IOException io error
     */
    protected abstract boolean render(List<Object> parameters, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException;
}
