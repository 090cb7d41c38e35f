/*
 * Base for renderable statements. It holds builder options and an ordered list of blocks, and
 * renders by asking each block for its text and joining the non-empty pieces with the options'
 * separator.
 */
package com.inet.xportal.xdb.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * The basic query object abstraction.
 */
@SuppressWarnings("all")
public abstract class QueryAbstract
{
  final BuilderOptions mOptions;

  final List<Block> mBlocks;

  QueryAbstract()
  {
    this( null, null );
  }

  /**
   * Shares, not copies, the other query's options and block list, so a change to a block shows in
   * both.
   */
  QueryAbstract( QueryAbstract self )
  {
    this( self.mOptions, self.mBlocks );
  }

  QueryAbstract( BuilderOptions options, List<Block> blocks )
  {
    mOptions = options != null ? options : new BuilderOptions();
    mBlocks = blocks != null ? blocks : new ArrayList<Block>();
  }

  @Override
  public String toString()
  {
    List<String> blocks = new ArrayList<String>();
    for( Block block : mBlocks )
    {
      blocks.add( block.buildStr( this ) );
    }
    // Empty block output, such as a table without tuning, is dropped rather than leaving a doubled
    // separator.
    return Util.joinNonEmpty( mOptions.separator, blocks );
  }
}
