/*
 * Holds one queued draw: a 32-bit sortKey built by RenderQueue, plus either a data value for keyed
 * commands or a RenderItem for depth-sorted sprites. Bits 28 to 30 hold the layer and bits 25 to
 * 27 the pass. Bit 24 marks depth-sorted keys and bit 23 marks translucent ones.
 */
package valrarix.canabalt.engine;

public class RenderCommand extends PoolEntry implements Comparable
{
  protected final int SIGN_BIT = Integer.MIN_VALUE;
  protected final int LAYER_MASK = 1879048192;
  protected final int PASS_MASK = 234881024;
  protected final int OPAQUE_FLAG = 16777216;
  
  protected final int BLEND_MASK = 16776960;
  protected final int BYTE_MASK = 255;
  protected final int TRANSLUCENT_FLAG = 8388608;
  
  protected final int DEPTH_MASK = 8323072;
  protected final int SHORT_MASK = 65535;
  
  protected final int KEY_MASK = 8388480;
  protected final int ID_MASK = 127;
  
  public int sortKey;
  public int data;
  public RenderItem drawable;
  
  public int compareSortKey(RenderCommand other)
  {
    return sortKey - other.sortKey;
  }

  @Override
  public int compareTo(Object otherCommand)
  {
    return compareSortKey((RenderCommand)otherCommand);
  }
  
  public int getCommandType()
  {
    // Keys from addCommandWithKey have bit 24 clear, and their low byte is the command type.
    // Depth-sorted keys always report 1.
    return isKeyed() ? (sortKey & 255) : 1;
  }
  
  /**
   * Opaque keys carry the material index in bits 16 to 22, translucent ones in bits 0 to 6.
   */
  public int getMaterialIndex()
  {
    return (sortKey & 0x800000) == 0 ? (sortKey & 0x7F0000) >> 16 : sortKey & 0x7F;
  }
  
  public boolean isKeyed()
  {
    return (sortKey & 16777216) == 0;
  }
}
