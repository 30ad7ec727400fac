/*
 * Operator token for expressions. The constructor maps a symbol string to one of the byte codes
 * below, and the predicates group those codes into comparisons and conditionals. Any symbol not
 * listed leaves kind at 0, which matches no constant, so both predicates return false for it.
 */
package unnamed;

public final class Operator extends Value
{

    public Operator( String s )
    {
        kind = 0;
        symbol = null;
        symbol = s;
        // A null symbol throws NullPointerException here. Matching is exact and the first equal
        // branch wins: ">=" equals only ">=", so kind becomes LARGEEQUAL (8) rather than LARGER.
        if ( symbol.equals( "+" )) kind = PLUS;
        else if ( symbol.equals( "-" )) kind = MINUS;
        else if ( symbol.equals( "*" )) kind = MULTIPLY;
        else if ( symbol.equals( "/" )) kind = DIVIDE;
        else if ( symbol.equals( ">" )) kind = LARGER;
        else if ( symbol.equals( "<" )) kind = LESS;
        else if ( symbol.equals( "=" )) kind = EQUAL;
        else if ( symbol.equals( ">=" )) kind = LARGEEQUAL;
        else if ( symbol.equals( "<=" )) kind = LESSEQUAL;
        else if ( symbol.equals( "<>" )) kind = NOTEQUAL;
        else if ( symbol.equals( "!" )) kind = NOT;
        else if ( symbol.equals( "(" )) kind = LBRA;
        else if ( symbol.equals( ")" )) kind = RBRA;
        else if ( symbol.equals( "&" )) kind = AND;
        else if ( symbol.equals( "|" )) kind = OR;
    }

    @Override
    public final String asString()
    {
        return symbol;
    }

    /**
     * True only for the six codes LARGER through NOTEQUAL, that is 5 to 10.
     */
    public final boolean isComparison()
    {
        return kind == LARGER || kind == LESS || kind == EQUAL || kind == LARGEEQUAL || kind == LESSEQUAL || kind == NOTEQUAL;
    }

    /**
     * Covers the comparisons plus NOT, AND and OR. The arithmetic operators and the brackets LBRA
     * and RBRA return false.
     */
    public final boolean isConditional()
    {
        return kind == LARGER || kind == LESS || kind == EQUAL || kind == LARGEEQUAL || kind == LESSEQUAL || kind == NOTEQUAL || kind == NOT || kind == AND || kind == OR;
    }

    public final static byte PLUS = 1;
    public final static byte MINUS = 2;
    public final static byte MULTIPLY = 3;
    public final static byte DIVIDE = 4;
    public final static byte LARGER = 5;
    public final static byte LESS = 6;
    public final static byte EQUAL = 7;
    public final static byte LARGEEQUAL = 8;
    public final static byte LESSEQUAL = 9;
    public final static byte NOTEQUAL = 10;
    public final static byte NOT = 11;
    public final static byte AND = 12;
    public final static byte OR = 13;
    public final static byte LBRA = 14;
    public final static byte RBRA = 15;
    public byte kind;
    public String symbol;

}
