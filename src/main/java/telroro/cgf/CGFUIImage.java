/*
 * Builds a nested UI element from an XML node: position, size, colours, label text and child
 * "part" elements, each of which is another instance of this class. The children are kept in a
 * name-keyed map in document order. updateImage paints this element's background, optional raised
 * frame and picture, then draws each enabled child on top at its offset. updateLabelList gathers
 * the text separately, and the caller draws each label with drawLabel. onClick, onRightClick and
 * onMove test children first, translating the point into the child's coordinates, then fall back
 * to a handler looked up by this element's name; every child receives the same handler map and
 * font manager.
 */
package telroro.cgf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class CGFUIImage {

  /**
   * Shared by the whole element tree; keys are element names, values are cast to CGFUIHandler when
   * an event reaches that element.
   */
  private Map handlerMap;
  private String name;
  /**
   * Child name to child element; init fills a LinkedHashMap, so iteration follows XML order. With
   * a duplicate name the later child replaces the value but keeps the earlier position.
   */
  private Map partsMap;
  private Dimension size;
  /**
   * Fully transparent by default, so an element without bgcolor shows only its picture and
   * children.
   */
  private Color bgColor = new Color(0x00, 0x00, 0x00, 0x00);
  private Color fgColor = new Color(0xff, 0xff, 0xff, 0xdf);
  private String label;
  private String imagePath;
  /**
   * When set, drawn instead of loading imagePath.
   */
  private BufferedImage image;
  /**
   * Offset of this element inside its parent, already scaled by the base scale.
   */
  private Point point = new Point(0, 0);
  /**
   * Label offset relative to point, also already scaled.
   */
  private Point labelPoint = new Point(0, 0);
  private int fontSize = 10;
  private boolean enable = true;
  private boolean shadow = false;
  private boolean fontShadow = false;
  private final Color SHADOW_COLOR = new Color(0x00, 0x00, 0x00, 0xff);
  private final Color LIGHT_COLOR = new Color(0xff, 0xff, 0xff, 0xff);
  private final Color CLEAR_COLOR = new Color(0xff, 0xff, 0xff, 0x00);
  private CGFFontManager fontManager;

  /**
   * Font manager and handler map must be set before init, because init builds the child parts from
   * getFontManager() and getHandlerMap().
   */
  public CGFUIImage(Node node, Map handlerMap,
      CGFFontManager fontManager) {
    super();
    setFontManager(fontManager);
    setHandlerMap(handlerMap);
    init(node);
  }
  
  /**
   * Leaves size, partsMap and handlerMap null, so they must be set before rendering or event
   * handling.
   */
  public CGFUIImage() {
    super();
  }

  /**
   * Returns null for a disabled element; drawPartsList then recurses through the enabled children.
   */
  public BufferedImage updateImage() {
    BufferedImage image = null;
    if (isEnable()) {
      image = createImage();
      drawPartsList(image);
    }
    return image;
  }
    
  /**
   * This element's own labels come first, then the labels of its enabled direct children, shifted
   * into the same coordinate space.
   */
  public List updateLabelList() {
    List list = new ArrayList();
    if (isEnable()) {
      list.addAll(createLabelList());
      list.addAll(createPartsLabelList());
    }
    return list;
  }
  
  /**
   * Each coordinate is scaled by the base scale and rounded by adding 0.501 before truncating;
   * e.g. left 10 at scale 1.5 gives (int)15.501 = 15.
   */
  public void init(Node node) {
    setName(CGFXMLUtil.getAttributeByName(node, "name"));
    setLabel(CGFXMLUtil.getAttributeByName(node, "label"));
    setImagePath(CGFXMLUtil.getAttributeByName(node, "imagepath"));
    String top = CGFXMLUtil.getAttributeByName(node, "top");
    if (top != null) {
      getPoint().y = (int) (Integer.parseInt(top) * CGFGameData
              .getBaseScale() + 0.501);
    }
    String left = CGFXMLUtil.getAttributeByName(node, "left");
    if (left != null) {
      getPoint().x = (int) (Integer.parseInt(left) * CGFGameData
              .getBaseScale() + 0.501);
    }
    String labelTop = CGFXMLUtil.getAttributeByName(node, "labeltop");
    if (labelTop != null) {
      getLabelPoint().y = (int) (Integer.parseInt(labelTop) * CGFGameData
              .getBaseScale() + 0.501);
    }
    String labelLeft = CGFXMLUtil.getAttributeByName(node, "labelleft");
    if (labelLeft != null) {
      getLabelPoint().x = (int) (Integer.parseInt(labelLeft) * CGFGameData
              .getBaseScale() + 0.501);
    }
    // A width or height absent from the node stays 0, and the BufferedImage constructor rejects
    // zero sizes, so a rendered element needs both.
    Dimension size = new Dimension();
    String strWidth = CGFXMLUtil.getAttributeByName(node, "width");
    if (strWidth != null) {
      if (left == null) {
        size.width = (int) (Integer.parseInt(strWidth) * CGFGameData
                .getBaseScale() + 0.501);
      } else {
        // The right edge (left+width) is scaled and rounded, then the scaled left is subtracted so
        // touching elements stay touching; e.g. left 1, width 1, scale 1.5 gives x 2, edge 3,
        // width 1, while scaling the width alone would give 2 and overlap a neighbour at left 2 (x
        // 3).
        size.width = ((int) ((Integer.parseInt(strWidth) + Integer
                .parseInt(left)) * CGFGameData.getBaseScale() + 0.501))
                - getPoint().x;
      }
    }
    String strHeight = CGFXMLUtil.getAttributeByName(node, "height");
    if (strHeight != null) {
      if (top == null) {
        size.height = (int) (Integer.parseInt(strHeight) * CGFGameData
                .getBaseScale() + 0.501);
      } else {
        size.height = ((int) ((Integer.parseInt(strHeight) + Integer
                .parseInt(top)) * CGFGameData.getBaseScale() + 0.501))
                - getPoint().y;
      }
    }
    setSize(size);
    String bgColorString = CGFXMLUtil.getAttributeByName(node, "bgcolor");
    if (bgColorString != null) {
      setBgColor(CGFUtil.stringToColor(bgColorString));
    }
    String fgColorString = CGFXMLUtil.getAttributeByName(node, "fgcolor");
    if (fgColorString != null) {
      setFgColor(CGFUtil.stringToColor(fgColorString));
    }
    // Children are built recursively, and their coordinates are relative to this element.
    Map parts = new LinkedHashMap();
    List partsNodeList = CGFXMLUtil.getChildNodeList(node, "part");
    if (partsNodeList != null) {
      Iterator ite = partsNodeList.iterator();
      while (ite.hasNext()) {
        Node partsNode = (Node) ite.next();
        CGFUIImage part = new CGFUIImage(partsNode,
                getHandlerMap(), getFontManager());
        parts.put(part.getName(), part);
      }
    }
    String shadowString = CGFXMLUtil.getAttributeByName(node, "shadow");
    // Only the exact value "1" turns the frame on; an absent attribute leaves it off.
    setShadow("1".equals(shadowString));
    String fontShadowString = CGFXMLUtil.getAttributeByName(node, "fontshadow");
    setFontShadow("1".equals(fontShadowString));
    String fontSizeStr = CGFXMLUtil.getAttributeByName(node, "fontsize");
    if (fontSizeStr != null) {
      setFontSize(CGFXMLUtil.getAttributeIntegerByName(node, "fontsize"));
    }
    String enableString = CGFXMLUtil.getAttributeByName(node, "enable");
    // Enabled unless the attribute is exactly "0", so absent means enabled.
    setEnable(!"0".equals(enableString));
    setPartsMap(parts);
  }
  

  /**
   * Returns null when disabled; otherwise the picture is drawn at its own size at the origin, not
   * scaled to the element.
   */
  public BufferedImage createImage() {
    BufferedImage img = new BufferedImage(getSize().width,
            getSize().height, BufferedImage.TYPE_INT_ARGB);
    if (!isEnable()) {
      return null;
    }
    Graphics2D gc = img.createGraphics();
    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    gc.setComposite(ac);
    // All three rectangles are two pixels smaller than the element, offset by 2, 0 and 1. This
    // leaves a one-pixel light edge on the top and left and a dark one on the right and bottom.
    if (isShadow()) {
      // dark layer offset down-right, light layer up-left, background on top: a raised frame
      gc.setBackground(CLEAR_COLOR);
      gc.setColor(SHADOW_COLOR);
      gc.clearRect(2, 2, getSize().width - 2, getSize().height - 2);
      gc.fillRect(2, 2, getSize().width - 2, getSize().height - 2);
      gc.setColor(LIGHT_COLOR);
      gc.clearRect(0, 0, getSize().width - 2, getSize().height - 2);
      gc.fillRect(0, 0, getSize().width - 2, getSize().height - 2);
      gc.setColor(getBgColor());
      gc.clearRect(1, 1, getSize().width - 2, getSize().height - 2);
      gc.fillRect(1, 1, getSize().width - 2, getSize().height - 2);
    } else {
      gc.setColor(getBgColor());
      gc.fillRect(0, 0, getSize().width, getSize().height);
    }
    // The image field takes precedence over imagePath.
    if (getImage() != null) {
      gc.drawImage(getImage(), 0, 0, getImage().getWidth(), getImage().getHeight(),
              null);
    } else if (getImagePath() != null) {
      BufferedImage image = CGFUtil.getImage(getImagePath());
      gc.drawImage(image, 0, 0, image.getWidth(), image.getHeight(),
              null);
    }
    gc.setFont(getFontManager().getMonoFont());
    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    return img;
  }
  
  public List createLabelList() {
    List labelList = new ArrayList();
    if (getLabel() != null) {
      String cr = System.getProperty("line.separator");
      String[] labels = getLabel().split(cr);
      for (int i = 0; i < labels.length; i++) {
        // The shadow copy is added before the main text so it is drawn underneath, one pixel down
        // and right.
        if (isFontShadow()) {
          CGFLabel label = new CGFLabel(labels[i], getLabelPoint().x +
                  4 + getPoint().x, (int) (getLabelPoint().y + (getFontSize() * (i + 1)) * 
                  CGFGameData.getBaseScale() + 3) + getPoint().y,
                  getFontManager().getMonoFont(), 
                  getFontManager().getMonoFont().getStyle(), 
                  getFontSize(), SHADOW_COLOR);
          labelList.add(label);
        }
        CGFLabel label = new CGFLabel(labels[i], getLabelPoint().x +
                3 + getPoint().x, (int) (getLabelPoint().y + (getFontSize() * (i + 1))
                * CGFGameData.getBaseScale() + 2) +
                getPoint().y, getFontManager().getMonoFont(),
                getFontManager().getMonoFont().getStyle(), 
                getFontSize(), getFgColor());
        labelList.add(label);
      }

      return labelList;
    }
    return labelList;
  }
  
  /**
   * Children are drawn in map order, so later parts cover earlier ones where they overlap.
   */
  public void drawPartsList(BufferedImage img) {
    if (getPartsMap() == null) {
      return;
    }
    Graphics2D gc = img.createGraphics();
    Iterator ite = getPartsMap().values().iterator();
    while (ite.hasNext()) {
      CGFUIImage part = (CGFUIImage) ite.next();
      if (part.isEnable()) {
        gc.drawImage(part.updateImage(), part.getPoint().x, 
                part.getPoint().y, null);
      }
    }
  }

  /**
   * Child labels already include the child's point; adding this element's point puts them in the
   * same space as this element's own labels. Only direct children's own labels are gathered, not
   * those of deeper parts.
   */
  public List createPartsLabelList() {
    List list = new ArrayList();
    if (getPartsMap() == null) {
      return list;
    }
    Iterator ite = getPartsMap().values().iterator();
    while (ite.hasNext()) {
      CGFUIImage part = (CGFUIImage) ite.next();
      if (part.isEnable()) {
        Iterator ite2 = part.createLabelList().iterator();
        while (ite2.hasNext()) {
          CGFLabel label = (CGFLabel) ite2.next();
          label.x += getPoint().x;
          label.y += getPoint().y;
          list.add(label);
        }
      }
    }
    return list;
  }
  
  /**
   * The point is in this element's coordinates. The first child that contains it and reports it
   * handled ends the search. A child that contains the point but returns false lets later
   * children, and then this element's handler, try.
   */
  public boolean onRightClick(Point point) {
    boolean result = false;
    if (!isEnable()) {
      return result;
    }
    if (getPartsMap() != null) {
      Iterator ite = getPartsMap().values().iterator();
      while(ite.hasNext()) {
        CGFUIImage part = (CGFUIImage) ite.next();
        // Rectangle.contains excludes the right and bottom edges, so a point on a child's far
        // border falls through.
        Rectangle rect = new Rectangle(part.getPoint(), part.getSize());
        if (rect.contains(point)) {
          // Translated into the child's own coordinates before recursing.
          Point partPoint = new Point(point.x - rect.x, point.y - rect.y);
          result = part.onRightClick(partPoint);
          if (result) {
            return result;
          }
        }
      }
    }
    CGFUIHandler handler = (CGFUIHandler)
      getHandlerMap().get(getName());
    if (handler != null) {
      handler.onRightClick();
      // True only when a handler is registered under this name, so an element without a handler
      // lets the event continue in its parent.
      result = true;
    }
    return result;
  }
  
  /**
   * Same search order and fallback as onRightClick, ending in the handler's onClick.
   */
  public boolean onClick(Point point) {
    boolean result = false;
    if (!isEnable()) {
      return result;
    }
    if (getPartsMap() != null) {
      Iterator ite = getPartsMap().values().iterator();
      while(ite.hasNext()) {
        CGFUIImage part = (CGFUIImage) ite.next();
        Rectangle rect = new Rectangle(part.getPoint(), part.getSize());
        if (rect.contains(point)) {
          Point partPoint = new Point(point.x - rect.x, point.y - rect.y);
          result = part.onClick(partPoint);
          if (result) {
            return result;
          }
        }
      }
    }
    CGFUIHandler handler = (CGFUIHandler)
      getHandlerMap().get(getName());
    if (handler != null) {
      handler.onClick();
      result = true;
    }
    return result;
  }
  
  /**
   * Same as onClick, but partsMap is read without a null check, so it must be set; init always
   * sets one.
   */
  public boolean onMove(Point point) {
    boolean result = false;
    if (!isEnable()) {
      return result;
    }
    Iterator ite = getPartsMap().values().iterator();
    while(ite.hasNext()) {
      CGFUIImage part = (CGFUIImage) ite.next();
      Rectangle rect = new Rectangle(part.getPoint(), part.getSize());
      if (rect.contains(point)) {
        Point partPoint = new Point(point.x - rect.x, point.y - rect.y);
        result = part.onMove(partPoint);
        if (result) {
          return result;
        }
      }
    }
    CGFUIHandler handler = (CGFUIHandler)
      getHandlerMap().get(getName());
    if (handler != null) {
      handler.onMove();
      result = true;
    }
    return result;
  }
  
  public Map getPartsMap() {
    return partsMap;
  }
  
  public void setPartsMap(Map partsMap) {
    this.partsMap = partsMap;
  }
  
  public Dimension getSize() {
    return size;
  }
  
  public void setSize(Dimension size) {
    this.size = size;
  }
  
  public Color getBgColor() {
    return bgColor;
  }
  
  public void setBgColor(Color bgColor) {
    this.bgColor = bgColor;
  }
  
  public Color getFgColor() {
    return fgColor;
  }
  
  public void setFgColor(Color fgColor) {
    this.fgColor = fgColor;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public String getLabel() {
    return label;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  public String getImagePath() {
    return imagePath;
  }
  
  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public Point getPoint() {
    return point;
  }

  public void setPoint(Point point) {
    this.point = point;
  }

  public Point getLabelPoint() {
    return labelPoint;
  }

  public void setLabelPoint(Point labelPoint) {
    this.labelPoint = labelPoint;
  }

  public Map getHandlerMap() {
    return handlerMap;
  }

  public void setHandlerMap(Map handlerMap) {
    this.handlerMap = handlerMap;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public boolean isShadow() {
    return shadow;
  }

  public void setShadow(boolean shadow) {
    this.shadow = shadow;
  }

  public boolean isFontShadow() {
    return fontShadow;
  }

  public void setFontShadow(boolean fontShadow) {
    this.fontShadow = fontShadow;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public void setFontManager(CGFFontManager fontManager) {
    this.fontManager = fontManager;
  }

  public CGFFontManager getFontManager() {
    return fontManager;
  }

  public void setImage(BufferedImage image) {
    this.image = image;
  }

  public BufferedImage getImage() {
    return image;
  }

  /**
   * Rebuilds the list on every call, so each call returns new label objects.
   */
  public List getLabelList() {
    return updateLabelList();
  }

  /**
   * The label's y is the text baseline used by drawString, and the font is derived from the
   * label's own font, style and size.
   */
  public void drawLabel(CGFLabel label, Graphics2D gc) {
    gc.setFont(CGFUtil.changeFontStyleSize(label.font, label.fontStyle, label.fontSize));
    gc.setColor(label.color);
    gc.drawString(label.text, label.x, label.y);
  }

}
