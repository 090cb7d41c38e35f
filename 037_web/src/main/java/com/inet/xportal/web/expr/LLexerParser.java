package com.inet.xportal.web.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * <b>Expr processor helper for L language.</b>
 *
 */
public class LLexerParser
{
    
    public static final List<String> keywords = Arrays.asList(new String[] {"MAIN","BEGIN","END"});
    
    public static final List<String> types = Arrays.asList(new String[] {"STRING", "SHORT", "INT", "INT64", "LONG",
            "FLOAT", "DOUBLE", "DECIMAL", "BOOLEAN", "DATE", "CHAR", "BYTE", "JSONDB", "OBJECT"});
    
    public static final List<String> opts = Arrays.asList(new String[] {"+","-","*","/"});
    
    /**
     * First element of a pair whose line holds no keyword.
     */
    public static final String DASH_LINE = "--";
    
    /**
     * Matching is exact and case-sensitive, so "main" is not treated as a keyword.
     */
    public static boolean keyword( final String word)
    {
        return keywords.contains(word) || types.contains(word);
    }
    
    /**
     * Returns one pair per non-empty line that ends in '\n'. Text after the last '\n' is never
     * added. When a line holds several keywords, only the last one is kept.
     */
    public List<String[]> lineExpr( final String source)
    {
        List<String[]> result = new ArrayList<>();
        String line= "", word= "", keyw= "";
        int pos;
        
        final long max = source.length();
        pos= 0;
        
        while (pos < max)
        {
            char c= source.charAt(pos++);
            if(c == '/')
            {
                // Reads the character after '/' to tell a comment from a division sign.
                if(pos < max){ c= source.charAt(pos++);}
                if(c == '*') // /*...*/ comment to be ignored
                {
                    while(pos < max) {
                        c= source.charAt(pos++);
                        if(c == '*') {
                            if(pos < max)
                                c= source.charAt(pos++);
                            else
                                break;
                            if(c == '/')
                            {
                                break;
                            }
                            --pos;
                        }
                    }
                    continue; // cut the comment of the expr
                }
                else if(c == '/') // //...\n comment to be ignored
                {
                    while(pos < max)
                    {
                        c= source.charAt(pos++);
                        if(c == '\n')
                            break;
                    }
                    continue; // cut the comment of the expr
                }
                else {pos -= 2;} // step back to re-read the '/' itself
                c= source.charAt(pos++);
            }
            if(c == '\n')
            {
                // Only the ends are trimmed, so "INT x = 1\n" yields {"INT", "x = 1"}.
                line = line.trim();
                
                if(StringUtils.hasLength(keyw)) {
                    result.add( new String[] {keyw, line} );
                }
                else if(StringUtils.hasLength(line)) {
                    result.add( new String[] {DASH_LINE, line} );
                }
                
                line = keyw = "";
                continue;
            }
            else if(Character.isAlphabetic(c))
            {
                word= Character.toString(c);
                // The character after the first letter is already consumed here; once the input is
                // used up, ' ' is used instead.
                c= pos < max ? source.charAt(pos++) :' ';
                while(pos < max && (Character.isAlphabetic(c) || Character.isDigit(c)))
                {
                    word += Character.toString(c);
                    c= pos < max ? source.charAt(pos++) :' ';
                }
                
                // At end of input, in "ab" the final 'b' is appended to the word, while in "a+"
                // pos steps back so '+' is read again.
                if(pos == max) {
                    if(Character.isAlphabetic(c) || Character.isDigit(c))
                        word += Character.toString(c); // last character of the input belongs to the word
                    else if(source.charAt(pos - 1) == c)
                        --pos; // the character that ended the word is read again
                }
                else
                    --pos;
                
                // A keyword goes into keyw and is not appended, so it never appears in the line
                // text.
                if(keyword(word)) {
                    keyw= word;
                    continue;
                }
            }
            else
                word= Character.toString(c);
            
            // Other characters, spaces included, are appended one at a time.
            line += word;
        }
        
        return result;
    }

}
