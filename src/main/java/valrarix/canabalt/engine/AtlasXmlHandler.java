/*
 * Parses a plist-style atlas description with SAX, tracking dict nesting with three flags. A dict
 * opened while inDict is already set, which is the third nesting level, counts as a region. Keys
 * outside a region become the next region's name, and keys and values inside it fill the placement
 * fields. Closing a region dict hands those fields to the owner's listener. Text is accumulated
 * trimmed between tags and cleared at every end tag.
 */
package valrarix.canabalt.engine;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class AtlasXmlHandler extends DefaultHandler
{
  final TextureAtlasLoader owner;
  
  AtlasXmlHandler(TextureAtlasLoader parent)
  {
    owner = parent;
  }
  
  private String regionName;
  private String atlasName;
  private int originX;
  private int originY;
  private int width;
  private int height;
  private int variants;
  private int blending;
  private boolean interpolated;
  
  private boolean wasInDict = false;
  private boolean inDict = false;
  private boolean inRegionDict = false;
  private boolean inValue = false;
  private boolean inKey = false;
  
  private String currentKey = null;
  /**
   * Trimmed character data of the current element; characters may arrive in several chunks, so
   * they are appended.
   */
  private String text = "";
  
  @Override
  public void characters(char[] chars, int start, int length) throws SAXException
  {
    super.characters(chars, start, length);
    text = (text + new String(chars, start, length).trim());
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    super.endElement(uri, localName, qName);
    
    if (localName.equals("dict")){
      if ((inRegionDict) && (owner.listener != null))
        owner.listener.onRegion(regionName, atlasName, originX, originY, width, height, variants, blending, interpolated);

      // Closing a dict shifts the flags back one level: closing a region leaves inDict set for the
      // next sibling region, and closing the second level clears it.
      wasInDict = inDict;
      inDict = inRegionDict;
      inRegionDict = false;
    } else {
      if (localName.equals("key")){
        inKey = inDict && !inKey;
        currentKey = text;
        if (!inRegionDict)
          regionName = text; 
      } else if ((localName.equals("real")) || (localName.equals("string"))){
          if ((inRegionDict) && (!inValue)) {
            inValue = true;
          } else {
            inValue = false;
          }
          // Placement numbers are parsed as floats and truncated to int, so 12.7 becomes 12;
          // interpolated is true for any integer above 0.
          if (currentKey.equals("atlas"))
            atlasName = text;
          else if (currentKey.equals("placement.origin.x"))
            originX = (int)Float.parseFloat(text);
          else if (currentKey.equals("placement.origin.y"))
            originY = (int)Float.parseFloat(text);
          else if (currentKey.equals("placement.size.width"))
            width = ((int)Float.parseFloat(text));
          else if (currentKey.equals("placement.size.height"))
            height = ((int)Float.parseFloat(text));
          else if (currentKey.equals("variants"))
            variants = Integer.parseInt(text);
          else if (currentKey.equals("blending"))
            blending = Integer.parseInt(text);
          else if (currentKey.equals("interpolated"))
            interpolated = Integer.parseInt(text) > 0;
      }
    }
    text = "";
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    
    if (localName.equals("dict")){
      inRegionDict = inDict;
      inDict = wasInDict;
      wasInDict = true;
      // Each region starts with variants 1, blending 0 and interpolated false, so keys it omits
      // keep these defaults instead of the previous region's values.
      if (inRegionDict){
        variants = 1;
        blending = 0;
        interpolated = false;
      }
    } else if (localName.equals("key")){
      inKey = inDict;
    } else if ((localName.equals("real")) || (localName.equals("string"))){
      inValue = inRegionDict;
    }
  }
}
