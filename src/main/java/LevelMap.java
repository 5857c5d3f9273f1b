/*
 * Loads a text level from a resource into per-row lists of solid column runs and end markers,
 * answers collision queries against them, and draws the visible part over a scrolling background.
 * load must run first: it fills tiles and itemIndices, and while parsing it also creates Animal
 * objects in GameLoop.animals and the player sprite in GameLoop.player. isFree and hasEnd take a
 * pixel x and a row index y and scan that row's pairs. paint centres a camera on a point, stores
 * it in cameraX and cameraY, draws the tiles, then updates, draws and collision-checks the animals
 * of the drawn rows.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelMap{
  /**
   * Pixel width of one column; pixel x values are divided by it to get a column.
   */
  final static int TILE_SIZE = 16;
  /**
   * Pixel height of one row; isFree and hasEnd take a row index, not a pixel y.
   */
  final static int ROW_HEIGHT = 30;  
  /**
   * Scratch list of the runs found in the row being parsed, cleared at each newline.
   */
  Vector segments;
  // per row: pairs of (start, end) columns; end == -1 marks a single 'H' tile
  int [][] tiles;
  /**
   * Per row, the indexes in GameLoop.animals of the animals spawned from that row's letters.
   */
  int [][] itemIndices; 
  /**
   * Reset by every isFree call and set only on its true path.
   */
  static boolean blocked;
  static int cameraX;
  static int cameraY;

  /**
   * Mutable pair reused as scratch in isFree, hasEnd and paint.
   */
  class Segment{
    int start;
    int end;

    public Segment(int start,int end){
      this.start = start;
      this.end = end;
    }
  }

  /**
   * Returns false on any exception, such as a missing resource, a non-numeric header or more
   * newline-terminated lines than the header count. Example: the row "  ..H" then a newline opens
   * a run at column 2, and 'H' at column 4 adds (4,-1) before closing (2,3), so the row becomes
   * [4,-1,2,3].
   */
  public boolean load(String fileName){
    AnimatedSprite.speed = 0;
    AnimatedSprite.slide = 0;
    char byteIn = '.';
    int segBegin = -1;    
    segments = new Vector();
    Vector items = new Vector();  
    try{
      InputStream in = getClass().getResourceAsStream(fileName);
      DataInputStream data = new DataInputStream(in);
      byte [] mapSize = new byte[5];
      // The first five bytes hold the row count as text; whitespace is trimmed before parsing.
      data.read(mapSize,0,5);
      int rows = Integer.parseInt(new String(mapSize).trim());
      tiles = new int[rows][];
      itemIndices = new int[rows][];
      int currentByte = 0;
      int x = 0;
      int y = 0;
      // A row is stored only when its newline arrives, so text after the last newline is dropped.
      while(currentByte >= 0){
        currentByte = data.read();
        byteIn = (char)currentByte;
        // Spaces, line breaks and 'H' close an open run; every other character, including item
        // letters and 'S', opens or extends a solid run.
        if(byteIn==' '||byteIn=='\n'||byteIn=='\r'||byteIn=='H'){ 
        // nowy segment lub znacznik konca
          if(byteIn=='H'){
          //terminator
            segments.addElement(new Segment(x,-1));
          }
          if(segBegin >= 0){
          //poczatkowa wartosc segmentu =>koniec segmentu
            segments.addElement(new Segment(segBegin,x-1));
            segBegin = -1;
          }
        }else{
          if(segBegin < 0)
             segBegin = x;
        }
        if(byteIn=='1'||byteIn=='2'||byteIn=='3'||byteIn=='W'
           ||byteIn=='B'||byteIn=='L'||byteIn=='K'
           ||byteIn=='O'||byteIn=='E'){
          // Each creature letter spawns an Animal at the tile's pixel position (column*16, row*30)
          // and records its index for this row.
          GameLoop.animals.addElement(new Animal(null,x*TILE_SIZE,y*ROW_HEIGHT,"waz",byteIn));
          items.addElement(
            new Integer(
              GameLoop.animals.indexOf(GameLoop.animals.lastElement())
              )
            );
        }       
        if(byteIn=='S'){
        System.out.println("gracz; x="+x+" y="+y);
          // A later 'S' replaces the sprite created by an earlier one.
          GameLoop.player = new AnimatedSprite(null,x*TILE_SIZE,y*ROW_HEIGHT,"gracz");
        }
      if(byteIn == '\n'){
        // Pairs are flattened in the order they were added, so an 'H' marker may precede a run
        // that started before it.
        tiles[y] = new int[segments.size()*2];
        Enumeration segs = segments.elements();
          int idx = 0;
            while(segs.hasMoreElements()){
              Segment temp = (Segment)segs.nextElement();
              tiles[y][idx] = temp.start;
              tiles[y][idx+1] = temp.end;
              idx+=2;
            }
            //dodanie przedmiotow dla rzedu y (ostatni odczytany):
            Enumeration itemsEnum = items.elements();
            itemIndices[y] = new int[items.size()];
            for(int i = 0;itemsEnum.hasMoreElements();i++){
             itemIndices[y][i] = ((Integer)itemsEnum.nextElement()).intValue() ; 
            }
            
            y++;
            x=0;
            segBegin=-1;
      // Both scratch lists are cleared so the next row starts empty.
      segments.removeAllElements();
      items.removeAllElements();      
        }     
      else
        x++;
      }
      in.close();    
    }catch(Exception e){
      System.out.println("Exception: "+e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Returns false when the column of pixel x lies in a run or on an 'H' marker of row y, or when y
   * is past the last row. Example: x=40 is column 2, which falls in (2,3) of [4,-1,2,3].
   */
  public boolean isFree(int x, int y){
    blocked = false;
    if(y < tiles.length){
      int rx = x; 
      x /= TILE_SIZE;      
      Segment seg = new Segment(0,0);
      for(int i = 0;i < tiles[y].length;i+=2){
        seg.start = tiles[y][i];
        seg.end = tiles[y][i+1];
        if((seg.start <= x && seg.end >= x) ||
           (seg.start == x && seg.end == -1)){  
          return false;
        }      
      }
      // After the loop seg holds the row's last pair, or (0,0) for an empty row, and blocked
      // depends only on that pair: pixel rx against end*16 or start*16.
      if(seg!=null){
        if((rx >= seg.end*TILE_SIZE && seg.end > seg.start) ||
           (rx >= seg.start*TILE_SIZE && seg.end < 0)){
          blocked = true;
        }
      }
    }else{
    //gracz "opuszcza" strefe mapy !
    return false;
    }
    return true;
  }

  /**
   * True only when the column of pixel x equals the start of an 'H' marker in row y; ordinary runs
   * never match.
   */
  public boolean hasEnd(int x, int y){
    if(y < tiles.length){    
      x /= TILE_SIZE;
      Segment seg = new Segment(0,0);
      for(int i = 0;i < tiles[y].length;i+=2){
        seg.start = tiles[y][i];
        seg.end = tiles[y][i+1];
        if((seg.start == x && seg.end == -1)){
          return true;
        }      
      }
    }else{
    //gracz "opuszcza" strefe mapy !
    return false;
    }
    return false;
  }

  public void paint(Graphics g, int x, int y, boolean debug){ 
    int w = (MainCanvas.screenWidth) / 2;
    // Example: on a 176x208 screen w=88 and h=(208-30)/2=89, so a target at (50,300) gives a
    // camera at (0,211) after clamping.
    int h = (MainCanvas.screenHeight-ROW_HEIGHT) / 2;    
    x-=w;
    y-=h;
    if(x<0) x=0;
    if(y<0) y=0;

    cameraX = x;
    cameraY = y;    

    g.setColor(GameConstants.BACKGROUND_COLOR);
    g.fillRect(0,0,GameLoop.canvas.getWidth(),GameLoop.canvas.getHeight());
    int startRow = y / ROW_HEIGHT;
    int startCol = x / TILE_SIZE;
    // Camera y=211 gives startRow 7 and a remainder of 1 pixel.
    int yOffset = y % ROW_HEIGHT;
    int xOffset = x % TILE_SIZE;
    int end = tiles.length;
    
    //tlo
    int repsX =(GameLoop.canvas.getWidth()/ImageLoader.images[59].getWidth())+1;
    int repsY= (GameLoop.canvas.getHeight()/ImageLoader.images[59].getHeight())+1;
    
    // The modulo makes the background scroll and wrap; looping from -1 to one past reps keeps the
    // shifted grid covering every edge.
    int bgShiftX = x % ImageLoader.images[59].getWidth();
    int bgShiftY = y % ImageLoader.images[59].getHeight();

    for(int iy = -1;iy< repsY+1;iy++){
      for(int ix = -1;ix< repsX+1;ix++){
        g.drawImage(ImageLoader.images[59],
                    ix*ImageLoader.images[59].getWidth()-bgShiftX,
                    iy*ImageLoader.images[59].getHeight()-bgShiftY-7,
                    Graphics.TOP | Graphics.LEFT);
      }
    }                

    // Three extra rows cover partly visible rows at the top and bottom.
    int screenRows = MainCanvas.screenHeight/ROW_HEIGHT + 3;
    
    int startTileY = 0;
    for(int i = startRow; i < startRow+screenRows;i++){
      if(i < end){
        int [] row;
        try{
          row = tiles[i];
        }catch(Exception e){
          System.out.println("Ex: paint");
          return;
        }
        int idx = 0;
        int endCol = 0;
        int endColMax = 0;
        Segment seg = new Segment(0,0);
       
        for(int j = 0;j<row.length;j+=2){
          int borderHackY;
          if(cameraY!=0)
            borderHackY = 15;
          else
            borderHackY = 0;
          // Tiles are anchored by their bottom edge, so row startRow+1 ends at 30-yOffset.
          startTileY = ((i-startRow)*ROW_HEIGHT)-yOffset;          
          seg.start = row[j];
          seg.end = row[j+1];
          // Pairs wholly left of the view are skipped; pairs to the right are still drawn.
          if(seg.start >= startCol || seg.end >= startCol){
            int tileNum = 0;
              // Runs wider than one column use image 22 on the left, 23 on the right and 0
              // between, with k counted from startCol.
              if(seg.end > -1 && seg.start != seg.end){
                // przedstawienie zakresu
                for(int k = seg.start - startCol;
                        k <= seg.end - startCol;
                        k++){
                  if(k == seg.start - startCol){
                   //lewy koniec
                    tileNum = 22;
                  }else if(k == seg.end - startCol){
                    // prawy koniec
                    tileNum = 23;
                  }else if(k > seg.start - startCol && 
                           k < seg.end - startCol){
                   // pomiedzy
                    tileNum = 0;
                  }
                  
                  g.drawImage(ImageLoader.images[tileNum],
                                  k*TILE_SIZE-xOffset,
                                  startTileY,
                                  Graphics.BOTTOM|Graphics.LEFT);              
                }                
              }else{
                // A one-column run uses image 24 and an 'H' marker image 1.
                if(seg.start == seg.end){
                  // pojedyncza kratka
                  tileNum = 24;
                  g.drawImage(ImageLoader.images[tileNum],
                            (seg.start-startCol)*TILE_SIZE-xOffset,
                            startTileY,
                            Graphics.BOTTOM | Graphics.LEFT);
                }else if(seg.end < 0){
                  // p - kratka
                  tileNum = 1;
                  g.drawImage(ImageLoader.images[tileNum],
                            (seg.start-startCol)*TILE_SIZE-xOffset,
                             startTileY,Graphics.BOTTOM | Graphics.LEFT);
                }
              }                       
          }        
        }
      }
      // Animals are updated, drawn and collision-checked only while their row is drawn, so
      // creatures in other rows stay still; an exception from one is ignored and the next is
      // processed.
      if(i < itemIndices.length){
         
        for(int j = 0;j < itemIndices[i].length;j++){
           try{
          if(j < itemIndices[i].length){
            Animal anim = (Animal)GameLoop.animals.elementAt(itemIndices[i][j]);
            anim.update();
            anim.draw(GameLoop.bufferGraphics,0,0);
            anim.checkCollision();            
            }
          }catch(Exception e){}
        }
      }
    }    
  }  
}
