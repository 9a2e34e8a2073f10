/*
 * Collects one frame's render commands in a fixed-size array, encoding each command's draw order
 * into an integer sort key. sort then orders the array in place so nextCommand reads the commands
 * in key order. Keyed commands keep insertion order within a layer through a counter, and opaque
 * sprites sort before translucent ones. Commands, items and batches come from pools owned by the
 * queue; releaseCommand returns a command and its item.
 */
package valrarix.canabalt.engine;

public class RenderQueue
{
  private final RenderCommandPool commandPool;
  private final RenderItemPool itemPool;
  private final SpriteBatchPool batchPool;
  private final RenderCommand[] commands;
  private int layer;
  private int pass;
  private int counter;
  private int layerBits;
  private int passBits;
  private int readIndex;
  private int count;
  
  public RenderQueue(int renderCommandCount)
  {
    commands = new RenderCommand[renderCommandCount];
    commandPool = new RenderCommandPool(renderCommandCount);
    itemPool = new RenderItemPool(renderCommandCount);
    batchPool = new SpriteBatchPool(20);
    reset();
  }
  
  /**
   * Changing the layer also resets the pass to 0 and restarts the per-layer counter.
   */
  private void setLayer(int newLayer)
  {
    layer = newLayer;
    layerBits = (layer << 28);
    setPass(0);
  }
  
  private void setPass(int newPass)
  {
    pass = newPass;
    passBits = (pass << 25);
    counter = 0;
  }

  private void addCommand(RenderCommand command)
  {
    // Overflow throws rather than growing the array; capacity is fixed by the constructor.
    if (commands.length==count) {
      throw new RuntimeException("RendererQueue overflow!");
    }
    commands[(count++)] = command;
  }
  
  public void reset()
  {
    setLayer(0);
    readIndex = 0;
    count = 0;
  }
  
  public void addCommandWithKey(byte commandType, int value)
  {
    RenderCommand command = commandPool.obtainCommand();
    // Example: layer 1, pass 2, counter 3, commandType 5 gives 0x10000000 + 0x04000000 + 0x300 + 5.
    command.sortKey = (layerBits + passBits + (counter << 8) + commandType);
    command.data = value;
    addCommand(command);
    counter += 1;
  }

  // Insertion sort over every gap-th command, beginning at start.
  public void sortGap(int start, int gap)
  {
    // Each out-of-order element is lifted out and larger predecessors one gap apart are shifted
    // up. It is dropped where the earlier key is no larger or the run reaches start.
    int currentIndex = start + gap;
    while (currentIndex < count)
    {
      int previousIndex = currentIndex - gap;
      if (commands[currentIndex].sortKey < commands[previousIndex].sortKey)
      {
        RenderCommand currentCommand = commands[currentIndex];
        int insertIndex = currentIndex;
        while(true){
          commands[insertIndex] = commands[previousIndex];
          insertIndex = previousIndex;
          if (previousIndex == start || commands[previousIndex - gap].sortKey <= currentCommand.sortKey)
          {
            commands[insertIndex] = currentCommand;
            break;
          }
          previousIndex -= gap;
        }
      }
      currentIndex += gap;
    }
  }

  public void addSpriteDepth(RenderItem item, Material material, float depth)
  {
    // Bit 24 places depth commands after keyed commands of the same layer and pass, and bit 23
    // places translucent keys after opaque ones.
    int baseKey = layerBits + passBits + 16777216;
    int materialIndex = material.getIndex() & 0x7F;
    // Depth is scaled by 8 and truncated, and only its low 16 bits enter the key. Example:
    // material 3 at depth 10 gives k 80 and an opaque key of baseKey + 0x30000 + 80. Translucent,
    // the same values give baseKey + 0x800000 + (0xFFAF << 7) + 3, so deeper translucent sprites
    // sort first.
    int k = (int)(8.0F * depth);
    // Transparent materials sort by inverted depth, others by material index then depth.
    if (material.isTransparent()){
      k = baseKey + (materialIndex + ((~k & 0xFFFF) << 7)) + 8388608;

    } else{
      k = baseKey + ((materialIndex << 16) + (k & 0xFFFF));
    }
    RenderCommand command = commandPool.obtainCommand();
    command.sortKey = k;
    command.drawable = item;
    addCommand(command);
  }
  
  public void releaseCommand(RenderCommand command)
  {
    if (command.drawable != null) {
      command.drawable.recycle();
    }
    command.recycle();
  }
  
  public RenderItem obtainItem()
  {
    return itemPool.obtain();
  }
  
  public SpriteBatch obtainBatch()
  {
    return (SpriteBatch)batchPool.acquire();
  }
  
  public RenderCommand nextCommand()
  {
    RenderCommand command = null;
    // Returns null once every command has been read; reset rewinds readIndex for the next frame.
    if ((count != 0) && (readIndex < count)) {
      command = commands[(readIndex++)];
    }
    return command;
  }

  public void advanceLayer()
  {
    setLayer(layer + 1);
  }

  // Shell sort with the gap sequence n/3+1, finished by a plain insertion sort.
  public void sort()
  {
    // Example: 10 commands sort with gaps 4 then 2, then a final gap-1 pass; with 0 or 1 command
    // only that last pass runs and changes nothing.
    int gap = count/3+1;
    while (gap > 1) {
      for (int i = 0; i < gap; i++)
        sortGap(i, gap);
      gap=gap/3+1;
    }
    sortGap(0, 1);
  }
}
