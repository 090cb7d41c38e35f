/*
 * Runs a small line-based script against JSON sources and builds a JSON result tree. The
 * constructor splits the query into lines with LLexerParser and registers READ, WRITE, IF and FOR
 * on a BaseEvaluator. An empty query leaves both null, which turns execute, global, set and get
 * into no-ops. Callers register inputs with source and then call execute, which walks the lines
 * with a stack of open IF and FOR blocks. Variables are kept twice, typed in a VarImpl and as
 * plain values in the evaluator, and each assignment in execute updates both.
 */
package com.inet.xportal.web.expr.jsonpath;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BigIntegerNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.FloatNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.expr.EvalFunction;
import com.inet.xportal.web.expr.Evaluator;
import com.inet.xportal.web.expr.ExprParser;
import com.inet.xportal.web.expr.LLexerParser;
import com.inet.xportal.web.expr.Variable;
import com.inet.xportal.web.expr.impl.BaseEvaluator;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.convertor.ObjectIdDerializable;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

public class MainProc
{

    /**
     * Shared by every instance: it serializes sources, converts values to JsonNode for writing and
     * binds the result in getNode.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private static final Configuration config;

    static {
        // Adds the ObjectId deserializer and ignores unknown properties, so getNode can bind a
        // result that has fields the target class lacks.
        SimpleModule module = new SimpleModule();
        module.addDeserializer( ObjectId.class, new ObjectIdDerializable( ObjectId.class ) );
        mapper.registerModule( module );
        mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        config = Configuration.defaultConfiguration();
    }

    /**
     * Typed store with no parent scope; write(String, String) and the READ lookup of plain names
     * use it.
     */
    private final VarImpl variables = new VarImpl( null );
    /**
     * Parsed JsonPath documents keyed by alias; the first document stored under an alias is the
     * one kept.
     */
    private final Map<String, DocumentContext> source = new HashMap<>();
    /**
     * Alias to the simple class name of the last object given for it; read uses its keys to tell
     * whether a path starts with an alias.
     */
    private final Map<String, String> names = new HashMap<>();
    /**
     * Tree that WRITE fills; result hands out this same node.
     */
    private final ObjectNode dest = mapper.createObjectNode();
    private final BaseEvaluator ctx;
    /**
     * Each entry is a pair as execute reads it: a type name, a keyword such as END, or "--" for a
     * plain statement, then the rest of the line.
     */
    private final List<String[]> lines;

    public MainProc( String query )
    {

        if( StringUtils.hasLength( query ) ) {
            LLexerParser lexer = new LLexerParser();
            lines = lexer.lineExpr( query );
            ctx = new BaseEvaluator( new ExprParser() );
            // READ with a string reads a JsonPath from a source or, for any other string, a
            // declared variable; other values pass through unchanged.
            ctx.register( "READ", new EvalFunction()
            {
                @Override
                public Object evaluation( Evaluator eval, Object obj )
                {
                    if( obj instanceof String ) {
                        return read( (String)obj );
                    }
                    return obj;
                }
            } );

            // WRITE expects a two-element list holding a destination path and then a value. The
            // value's static type Object selects write(Object, String), any other argument shape
            // is ignored, and the result is always 0.
            ctx.register( "WRITE", new EvalFunction()
            {
                @Override
                public Object evaluation( Evaluator eval, Object obj )
                {
                    if( obj != null && obj instanceof List ) {
                        List items = (List)obj;
                        if( items.size() == 2 ) {
                            write( items.get( 1 ), (String)items.get( 0 ) );
                        }
                    }
                    return 0;
                }
            } );

            // IF yields the Boolean that execute casts directly. Null is false, a string is
            // evaluated again as an expression first, and anything else goes through
            // XParamUtils.getBoolean.
            ctx.register( "IF", new EvalFunction()
            {
                @Override
                public Object evaluation( Evaluator eval, Object obj )
                {
                    if( obj == null ) {
                        return false;
                    }
                    else if( obj instanceof String ) {
                        return XParamUtils.getBoolean( eval.evaluate( (String)obj ) );
                    }
                    return XParamUtils.getBoolean( obj );
                }
            } );

            // FOR passes a list through for execute to read as loop variable name and items;
            // anything else yields null, which execute treats as a skipped block.
            ctx.register( "FOR", new EvalFunction()
            {
                @Override
                public Object evaluation( Evaluator eval, Object obj )
                {
                    if( obj != null && obj instanceof List ) {
                        return obj;
                    }
                    return null;
                }
            } );
        }
        else {
            lines = null;
            ctx = null;
        }
    }

    /**
     * Define global variable.
     *
     * @param name Name
     * @param value Value
     * @return MainProc
     */
    public MainProc global( String name, Object value )
    {
        // Unlike declare, this also puts the value into the evaluator so expressions can see it;
        // without a query nothing is stored.
        if( ctx != null ) {
            set( new Variable( name ), value );
            declare( name, value );
        }
        return this;
    }

    /**
     * Sets a variable value in the evaluator.
     *
     * @param name Variable
     * @param value Value
     */
    public void set( Variable name, Object value )
    {
        if( ctx != null ) {
            ctx.set( name, value );
        }
    }

    /**
     * Gets a variable value from the evaluator.
     *
     * @param name Variable
     * @return Value, or null if there is no evaluator
     */
    public Object get( Variable name )
    {
        return ctx != null ? ctx.get( name ) : null;
    }

    /**
     * Declare a new variable.
     *
     * @param name Name
     * @param value Value
     */
    public void declare( String name, Object value )
    {
        // DtTypeBuilder picks the type from the value. Only the typed store changes, not the
        // evaluator.
        variables.declare( name, value );
    }

    public void declare( String name, String type, Object value )
    {
        variables.declare( name, type, value );
    }

    /**
     * Looks only at the store's own scope.
     */
    private boolean isExist( String name )
    {
        return variables.isExist( name );
    }

    /**
     * Read a variable.
     *
     * @param name - Name
     * @return Value of variable
     */
    public Object readVar( String name )
    {
        return variables.readVar( name );
    }

    /**
     * Finds a variable and sets a value to variable.
     *
     * @param name - Variable name
     * @param val - Value
     */
    public void writeVar( String name, Object val )
    {
        variables.writeVar( name, val );
    }

    public void removeVar( String name )
    {
        // Removes the name from the store's own scope and then from the evaluator, so expressions
        // no longer see a finished loop variable.
        variables.cvars.remove( name );
        if( ctx != null ) {
            ctx.remove( new Variable( name ) );
        }
    }

    /**
     * Splits a statement into target variable and expression. An = preceded by one of
     * LLexerParser.opts becomes a compound assignment: if + is among them, "x += 2" gives {"x",
     * "x+(2)"}. Any other = splits plainly, so "a = b" gives {"a", "b"}. "i++" gives {"i", "i+1"}
     * and "i--" {"i", "i-1"}, and a line with neither gives {"--", line}.
     */
    private String[] exprTokenizer( String line )
    {
        int idx = line.indexOf( "=" );
        // idx > 0 also keeps the character at idx - 1 inside the string.
        if( idx > 0 ) {
            String opt = line.substring( idx - 1, idx );
            if( LLexerParser.opts.contains( opt ) ) {
                String prv = line.substring( 0, idx - 1 ).trim();
                // The parentheses keep the right side whole: with * as operator, x*=a+b evaluates
                // as x*(a+b), not x*a+b.
                return new String[]{prv, prv + opt + "(" + line.substring( idx + 1 ).trim() + ")"};
            }
            return new String[]{line.substring( 0, idx ).trim(), line.substring( idx + 1 ).trim()};
        }

        if( line.endsWith( "++" ) || line.endsWith( "--" ) ) {
            int len = line.length();
            String prv = line.substring( 0, len - 2 ).trim();
            String opt = line.substring( len - 1 );
            return new String[]{prv, prv + opt + "1"};
        }

        return new String[]{"--", line};

    }

    /**
     * Stack entries are "IF-N" for a taken IF whose body runs, "IF-R" for a block being skipped,
     * and a ForImpl for an active loop. Loop ends move i back to the FOR line, so a body runs
     * again for each remaining element.
     */
    public MainProc execute()
    {
        if( lines != null && ctx != null ) {
            LinkedList<Object> stack = new LinkedList<>();
            for( int i = 0; i < lines.size(); i++ ) {
                String[] pair = lines.get( i );
                // peekLast gives null on an empty stack, so with no open block lines run normally.
                Object top = stack.peekLast();
                // While skipping, only block structure is tracked. A nested IF or FOR pushes
                // another IF-R so its END pops that marker and not the outer one; every other line
                // is ignored.
                if( top != null && "IF-R".equals( top ) ) {
                    if( "END".equals( pair[0] ) ) {
                        stack.pollLast(); // IF-X
                    }
                    else {
                        if( pair[1].startsWith( "IF" ) || pair[1].startsWith( "FOR" ) ) {
                            stack.add( "IF-R" );
                        }
                    }
                }
                else if( top != null && "IF-N".equals( top ) && "END".equals( pair[0] ) ) {
                    stack.pollLast(); // IF-X
                }
                else if( top != null && "END".equals( pair[0] ) && top instanceof ForImpl ) {
                    int line = ((ForImpl)top).next( i );
                    if( line < i ) {
                        i = line;
                    }
                    else {
                        stack.pollLast(); // FOR END
                    }
                }
                else if( !LLexerParser.keywords.contains( pair[0] ) ) {
                    // A declaration with a leading type name evaluates the expression, declares
                    // the name with that type (replacing any earlier entry) and mirrors the value
                    // in the evaluator.
                    if( LLexerParser.types.contains( pair[0] ) ) {
                        String line = pair[1];
                        String[] pairs = exprTokenizer( line );
                        Object obj = ctx.evaluate( pairs[1] );
                        declare( pairs[0], pair[0], obj );
                        set( new Variable( pairs[0] ), obj );
                    }
                    else if( "--".equals( pair[0] ) ) {
                        if( pair[1].startsWith( "IF" ) ) {
                            // A true condition runs the body; false skips to the matching END.
                            boolean ret = (Boolean)ctx.evaluate( pair[1] );
                            if( ret ) {
                                stack.add( "IF-N" );
                            }
                            else {
                                stack.add( "IF-R" );
                            }
                        }
                        else if( pair[1].startsWith( "FOR" ) ) {
                            // Element 0 names the loop variable and element 1 gives the items; i
                            // is kept as the line to jump back to.
                            List<Object> args = (List<Object>)ctx.evaluate( pair[1] );
                            if( args != null ) {
                                stack.add( new ForImpl( this, args.get( 0 ).toString(), args.get( 1 ), i ) );
                            }
                            else {
                                // A FOR whose argument is not a list skips its body like a false
                                // IF.
                                stack.add( "IF-R" );
                            }
                        }
                        else {

                            String line = pair[1];
                            String[] pairs = exprTokenizer( line );

                            Object obj = null;
                            // When the right side is exactly a declared variable name, its stored
                            // value is copied without evaluating it.
                            if( isExist( pairs[1] ) ) {
                                obj = readVar( pairs[1] );
                            }
                            else {
                                obj = ctx.evaluate( pairs[1] );
                            }
                            // The target must already be declared, or writeVar throws.
                            writeVar( pairs[0], obj );
                            set( new Variable( pairs[0] ), obj );
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Save JSON into universal structure.
     *
     * @param node Source object
     */
    public final void source( final Object node ) throws JsonProcessingException
    {
        if( node != null ) {
            // The alias is the simple class name, so two sources of the same class share one
            // alias.
            source( node, node.getClass().getSimpleName() );
        }
    }

    /**
     * Save JSON into universal structure.
     *
     * @param node Source object
     * @param name Alias name for JSON path
     */
    public final void source( final Object node, String name ) throws JsonProcessingException
    {
        if( node != null ) {
            // names changes on every call, but a document is parsed only for the first object
            // given under an alias; later objects under it are dropped.
            names.put( name, node.getClass().getSimpleName() );
            if( !source.containsKey( name ) ) {
                // Serializing to a string and parsing again gives JsonPath a document unaffected
                // by later changes to node.
                String json = mapper.writer().writeValueAsString( node );
                source.put( name, JsonPath.using( config ).parse( json ) );
            }
        }
    }

    public final void source( String name, AbstractBaseAction action )
            throws JsonProcessingException
    {
        if( StringUtils.hasLength( name ) && action != null ) {
            // The serviceExecute result is stored under name itself as alias; a null result stores
            // nothing.
            source( action.serviceExecute( name, false ), name );
        }
    }

    public ObjectNode result()
    {
        // The live tree, not a copy: changes through it show up in later writes and in getNode.
        return dest;
    }

    public <T> T getNode( Class<T> clazz ) throws Exception
    {
        // Round-trips through the JSON text of the result so Jackson can bind it to clazz.
        return mapper.readValue( result().toString(), clazz );
    }

    protected static String path( String name )
    {
        // Turns the script's path notation into a JSON pointer: "$.a.b[0].c" becomes "/a/b/0/c"
        // and "$.a[1]" becomes "/a/1".
        return name.replace( "[", "/" ).replace( "].", "/" ).replace( "]", "" ).replace( "$", "" ).replace( ".", "/" );
    }

    /**
     * Read from JSON source.
     *
     * @param name - Name
     * @return Object
     */
    public Object read( String name )
    {
        // The alias is the text after "$." up to the next "." or "[", whichever comes first; "$.a"
        // has no such mark and uses "a".
        if( name.startsWith( "$." ) ) {
            String fname = "";
            // Searching from index 3 keeps at least one character in the alias.
            int first = name.indexOf( ".", 3 );
            int second = name.indexOf( "[", 3 );

            if( first > 0 && second > 0 ) {
                if( first > second ) {
                    fname = name.substring( 2, second );
                }
                else {
                    fname = name.substring( 2, first );
                }
            }
            else if( first > 0 && second < 0 ) {
                fname = name.substring( 2, first );
            }
            else if( second > 0 ) {
                fname = name.substring( 2, second );
            }
            else {
                fname = name.substring( 2 );
            }

            // The rest of the path is read from the root of that source's own document:
            // "$.order.items[0]" reads "$.items[0]" of "order", and "$.order" the whole document.
            if( fname != null && names.containsKey( fname ) ) {
                name = "$" + name.substring( 2 + fname.length() );
            }
            // An unregistered alias throws a RuntimeException instead of returning null.
            if( source.containsKey( fname ) ) {
                return source.get( fname ).read( JsonPath.compile( name ) );
            }
            else {
                throw new RuntimeException( "JsonPath " + name + " was not found." );
            }
        }
        // Any other name is read as a declared variable, which throws if it was never declared.
        return readVar( name );

    }

    public void write( final String name, @NonNull final String destPath )
    {
        // Only names in the store's own scope are written, through their DtType so the node type
        // follows the declared type; an unknown name writes nothing.
        if( isExist( name ) ) {
            write( variables.cvars.get( name ), destPath );
        }
    }

    public void write( final DtType<?> field, @NonNull final String destPath )
    {
        // A null field or null value writes nothing.
        if( field != null && field.getValue() != null ) {
            JsonNode node = null;
            Object value = field.getValue();
            // Each case casts the value to the Java type of its declared type, so a value of
            // another class throws ClassCastException.
            switch( field.type() ) {
                case STRING:
                    node = new TextNode( field.getValue().toString() );
                    break;
                case INT:
                    node = new IntNode( (Integer)field.getValue() );
                    break;
                case LONG:
                    node = new LongNode( (Long)field.getValue() );
                    break;
                case FLOAT:
                    node = new FloatNode( (Float)field.getValue() );
                    break;
                case DOUBLE:
                    node = new DoubleNode( (Double)field.getValue() );
                    break;
                case DATE:
                    // DATE takes the field's own toString, so the text form comes from the DtType
                    // and not from the raw value.
                    node = new TextNode( field.toString() );
                    break;
                case DECIMAL:
                    node = new DecimalNode( (BigDecimal)field.getValue() );
                    break;
                case INT64:
                    node = new BigIntegerNode( (BigInteger)field.getValue() );
                    break;
                case BOOLEAN:
                    node = (Boolean)field.getValue() ? BooleanNode.TRUE : BooleanNode.FALSE;
                    break;
                case SHORT:
                    node = new ShortNode( (Short)field.getValue() );
                    break;
                case CHAR:
                    node = new TextNode( ((Character)field.getValue()).toString() );
                    break;
                default:
                    // Other types use Jackson's default conversion of the value.
                    node = mapper.convertValue( value, JsonNode.class );
            }
            if( node != null ) {
                write( JsonPointer.compile( path( destPath ) ), node );
            }
        }
    }

    /**
     * Write value to the target object.
     *
     * @param value - Object value
     * @param destPath - Path to save
     */
    public void write( final Object value, @NonNull final String destPath )
    {
        // A null value writes nothing.
        if( value != null ) {
            write( JsonPointer.compile( path( destPath ) ), mapper.convertValue( value, JsonNode.class ) );
        }
    }

    /**
     * Sets node at point inside dest. A missing or null parent becomes an array when the last
     * segment is numeric and an object otherwise, and is placed by a recursive call on the parent
     * pointer. A top-level segment has the empty pointer as head, which resolves to dest itself
     * and ends the recursion. A scalar parent gets nothing.
     */
    private void write( JsonPointer point, JsonNode node )
    {
        JsonPointer key = point.head();
        JsonNode knode = result().at( key );
        String segment = point.last().toString().substring( 1 ).trim();
        if( knode.isMissingNode() || knode.isNull() ) {
            knode = org.apache.commons.lang3.StringUtils.isNumeric( segment ) ? mapper.createArrayNode() : mapper.createObjectNode();
            // The new container is linked into its parent first and filled afterwards; the parent
            // holds this same instance, so the later set shows up in dest.
            write( key, knode );
        }
        if( knode.isArray() ) {
            ArrayNode array = (ArrayNode)knode;
            // An array parent needs a numeric segment; Integer.valueOf throws on any other.
            int index = Integer.valueOf( segment );
            int size = array.size();
            // Pads with nulls up to index: writing index 3 into a one-element array adds nulls at
            // 1, 2 and 3, then replaces 3.
            for( int i = size; i <= index; i++ ) array.addNull();
            array.set( index, node );
        }
        else if( knode.isObject() ) {
            // The field name is the segment without its rename suffix.
            String name = construction( segment, node );
            ((ObjectNode)knode).set( name, node );
        }
    }

    /**
     * A segment such as "items(a::b,c::d)" yields the field name "items". Field a is renamed to b
     * and c to d in the node, or in each element when it is an array, before the node is stored.
     * Each entry must contain "::". A segment without a parenthesized part comes back unchanged.
     */
    private String construction( String name, JsonNode node )
    {
        int begin = name.indexOf( "(" );
        int end = name.indexOf( ")" );
        if( begin >= 0 && end > begin ) {
            String fns = name.substring( begin + 1, end );
            name = name.substring( 0, begin );

            String[] fs = fns.split( "," );
            for( String fn : fs ) {
                String[] wn = fn.split( "::" );
                if( node.isArray() ) {
                    Iterator<JsonNode> jn = ((ArrayNode)node).iterator();
                    while( jn.hasNext() ) {
                        rename( jn.next(), wn[0], wn[1] );
                    }
                }
                else if( node.isObject() ) {
                    rename( node, wn[0], wn[1] );
                }
            }
        }
        return name;
    }

    private void rename( JsonNode node, String from, String to )
    {
        // Only nodes that have the field change, so array elements that are not objects are left
        // alone. The value is copied under the new name before the old one is removed.
        if( node.has( from ) ) {
            ObjectNode obj = (ObjectNode)node;
            obj.set( to, node.get( from ) );
            obj.remove( from );
        }
    }

}
