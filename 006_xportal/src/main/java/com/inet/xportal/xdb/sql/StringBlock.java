/*
 * Block that always renders one fixed text, such as a statement's CREATE prefix.
 */
package com.inet.xportal.xdb.sql;

class StringBlock extends Block
{
  private final String mText;

  StringBlock( BuilderOptions options, String text )
  {
    super( options );
    mText = text;
  }

  @Override
  String buildStr( QueryAbstract qb )
  {
    assert mText != null && !Util.isEmpty( mText );
    return mText;
  }
}
