/*
 * Runs a grid-based digging game on a MIDP canvas: a start screen with animated item legends and a
 * popup menu, nine hand-built levels, and end screens. Key and soft-key callbacks only set flags
 * or change menu state. A separate game thread in run() consumes those flags on each tick, then
 * moves the bird, applies boulder physics, moves ghosts and checks deaths. It drives the paint()
 * phases through the state, shakeLevel, needsRedraw and effect fields. The level is held twice:
 * the byte grid holds terrain, items, the door and the bird's cell, while the actors array holds
 * gems, gold, the bird and ghosts with their positions and frame counters.
 */
package CalraTec;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Work is split between the UI callbacks (paint, keyPressed, onItemSelected) and the game thread
 * started from the first paint. Level rebuilds asked for by soft keys are handed to the game
 * thread through reloadPending and restartPending, so they run between ticks rather than in the
 * middle of a move or a boulder fall.
 */
public class MinerCanvas extends MenuCanvas implements Runnable {

  /* 游戏线程 */
  Thread thread = null;
  /* 当前状态（0:开始界面, 1:游戏中, 3:震动收缩, 4:震动展开, 5:游戏结束, 6:全部过关；2~4 绘制时按 shakeLevel 裁剪画面） */
  int state = 0;
  /* 主应用对象（Gold） */
  Gold game;
  /* 线程停止标志 */
  boolean stopped = false;
  public String [ ] labels;

  /* 背景图片 */
  Image background = null;
  /* 金子（4个动画帧） */
  Image[ ] goldImages = new Image[4];
  /* 金子的当前帧索引（0~3） */
  int goldFrame = 0;
  /* 钻石（4个动画帧） */
  Image[ ] gemImages = new Image[4];
  /* 钻石的当前帧索引（0~3） */
  int gemFrame = 0;
  /* 小鸟（6个帧图像：朝左3帧 + 朝右3帧） */
  Image[ ] birdImages = new Image[6];
  /* 小鸟的当前帧索引（0~5） */
  int birdFrame = 0;
  /* 鬼（两个动画帧） */
  Image[ ] ghostImages = new Image[2];
  /* 鬼的当前帧索引（0~1） */
  int ghostFrame = 0;
  /* 门（两个状态帧：关闭/开启） */
  Image[ ] doorImages = new Image[2];
  /* 门的当前帧索引（0~1） */
  int doorFrame = 0;
  /* 泥土（两种样式） */
  Image[ ] dirtImages = new Image[2];
  /* 可推动的石块图像 */
  Image boulderImage;
  /* 固定岩石图像 */
  Image rockImage;
  /* 小鸟图标（指示剩余生命数） */
  Image birdIcon = null;

  /* 菜单项声明 */
  MenuItem startItem;      // “闯关”菜单项
  MenuItem practiceItem;   // “练习”菜单项
  MenuItem helpItem;      // “帮助”菜单项
  MenuItem soundOffItem;  // “关音效”菜单项
  MenuItem soundOnItem;   // “开音效”菜单项
  MenuItem recordsItem;    // “纪录”菜单项
  MenuItem cancelItem;     // “取消”菜单项
  MenuItem exitItem;      // “退出”菜单项
  MenuItem leaveItem;      // “离去”菜单项
  MenuItem emptyItem;      // 空白软键项
  MenuItem backItem;      // “返回”菜单项

  /**
   * Ranges over 0..5 while the start-screen popup is open and over 0..3 in the in-game popup, and
   * is reset to 0 whenever the popup opens; the same index picks both the highlighted row and the
   * left soft-key item.
   */
  int menuIndex = 0;               // 当前弹出菜单选中索引
  MenuItem selectedItem = null;   // 本类中未使用
  MenuItem menuItem;    // “菜单”菜单项
  /**
   * While true, the game thread skips the whole play tick (moves, ghosts, deaths), so opening the
   * popup pauses play, and arrow keys go to the popup instead of the bird.
   */
  boolean menuOpen = false;       // 弹出菜单是否打开
  MenuItem retryItem;     // “重来”菜单项
  MenuItem nextItem;      // “下一关”菜单项
  MenuItem prevItem;      // “上一关”菜单项

  /* 当前关卡编号 (1-9) */
  int level = 1;
  /* 玩家生命数 */
  int lives = 4;
  /* 玩家分数 */
  int score = 0;

  /* 地图网格：grid[x][y] 存储关卡数据 */
  byte[ ][ ] grid;

  /* 是否需要整屏重绘 */
  boolean needsRedraw = false;
  /* 是否为练习模式 */
  boolean practiceMode = false;

  /* 网格行列数和网格区域坐标/尺寸 */
  int gridRows = 16;
  /**
   * The grid is indexed grid[x][y], with x below gridRows and y below gridCols; the ring at index
   * 0 and 15 is outside the bird's range of 1..14 and in the shown code is never written, so it
   * stays 0 and only ghosts can use it.
   */
  int gridCols = 16;
  /**
   * Pixel x of cell column 1; cell n is drawn at gridX - 10 + 10 * n, so the border column 0 sits
   * one cell to the left of this point.
   */
  int gridX;
  int gridY;
  int gridWidth;
  int gridHeight;
  /**
   * Used only to size gridWidth and gridHeight; every drawing and hit position below uses the
   * literal 10 instead.
   */
  int cellSize = 10;

  /* 地图上的活动对象（钻石、金子、小鸟、鬼） */
  public CyclicCounter[] actors = new CyclicCounter[16];
  /* 小鸟所在格 */
  public int nowLeft = -1;
  /**
   * During a move, nowLeft and nowTop change first and are copied into actors[playerIndex]
   * afterwards; the movement checks keep both within 1..14.
   */
  public int nowTop = -1;
  /* 小鸟在 actors 中的索引 */
  public int playerIndex = -1;
  /* 小鸟是否朝右 */
  public boolean facingRight = false;
  /* 待处理的方向键 */
  public boolean rightPressed = false;
  /**
   * The four direction flags are set by keyPressed on the UI thread and read and cleared by the
   * game thread, at most one per tick, in the order right, left, up, down; loadLevel clears them
   * all so a press made before a rebuild is not carried into the new level.
   */
  public boolean leftPressed = false;
  public boolean upPressed = false;
  public boolean downPressed = false;
  /* 小鸟是否死亡 */
  public boolean die = false;
  /* 震动程度（裁剪边距格数） */
  public int shakeLevel = 0;
  /* 门是否已打开 */
  public boolean opening = false;
  /* 待绘制的石块移动效果 */
  public CyclicCounter effect = null;
  /* 本次检查中是否有石块移动 */
  public boolean effectActive = false;
  public long elapsed = 0L;
  long timer = 0L;
  boolean skipDeathDelay = true;

  MenuItem unusedItem;                // 本类中未使用
  String [ ] unusedNames;             // 本类中未使用
  boolean paused = false;    // 本类中未使用
  int pendingLevel = -1;    // 本类中未使用
  /**
   * Set from the UI thread by the leave and back items; the game thread resets the soft keys, the
   * menu and the mode at the top of its next loop pass, then clears the flag.
   */
  boolean restartPending = false;              // 是否待返回开始界面
  /**
   * Set by retry and by next or previous level; the game thread calls loadLevel when it next
   * checks this flag, so the grid is never rebuilt while a boulder cascade is still reading it.
   */
  boolean reloadPending = false;               // 是否待重建本关

  /* 构造方法：初始化菜单项和网格区域 */
  public MinerCanvas(Gold game1) {
    this.game = game1;   // 绑定主应用

    /* 初始化菜单项 */
    startItem = new MenuItem("\u95ef\u5173", 4, 1);     // “闯关”
    practiceItem = new MenuItem("\u7ec3\u4e60", 4, 2);  // “练习”
    helpItem = new MenuItem("\u5e2e\u52a9", 4, 3);   // “帮助”
    soundOffItem = new MenuItem("\u5173\u97f3\u6548", 4, 4); // “关音效”
    soundOnItem = new MenuItem("\u5f00\u97f3\u6548", 4, 5);  // “开音效”
    recordsItem = new MenuItem("\u7eaa\u5f55", 4, 6);    // “纪录”
    cancelItem = new MenuItem("\u53d6\u6d88", 4, 8);     // “取消”
    exitItem = new MenuItem("\u9000\u51fa", 4, 9);      // “退出”
    menuItem = new MenuItem("\u83dc\u5355", 4, 2);     // “菜单”

    /* 初始化软键菜单项 */
    emptyItem = new MenuItem("", 4, 1);        // 空白软键
    leaveItem = new MenuItem("\u79bb\u53bb", 4, 8);   // “离去”
    backItem = new MenuItem("\u8fd4\u56de", 4, 2);   // “返回”
    retryItem = new MenuItem("\u91cd\u6765", 4, 1);   // “重来”
    nextItem = new MenuItem("\u4e0b\u4e00\u5173", 4, 2); // “下一关”
    prevItem = new MenuItem("\u4e0a\u4e00\u5173", 4, 3); // “上一关”

    /* 为左右软键设置初始菜单项 */
    setRightItem(startItem);
    setLeftItem(menuItem);
    // The grid geometry below reads screenWidth, lineHeight and bottomY, so it has to come after
    // initMetrics().
    initMetrics();

    /* 计算游戏网格显示区域（去掉边框格后的像素尺寸，居中） */
    gridWidth = cellSize * (gridRows - 2);
    gridHeight = cellSize * (gridCols - 2);
    gridX = (screenWidth  - gridWidth ) / 2;
    // Centres the grid vertically between the status bar (one lineHeight tall) and bottomY, the
    // top of the soft-key area.
    gridY = lineHeight + (bottomY - lineHeight - gridHeight) / 2;
  }

  /* 主要绘制方法，处理不同状态下的画面 */
  public void paint(Graphics g) {
    // When font is null, the Graphics default font is kept; the end screens still call
    // font.stringWidth, and any exception that causes is swallowed by the catch below.
    if (font != null) {
      g.setFont(font);
    }
    try {
      /* 按键次数较少时始终整屏重绘 */
      if (!needsRedraw && game.keyCount < 2) {
        needsRedraw = true;
      }
      if (state == 0) {
        /* 状态0：开始界面 */
        if (background == null) {
          /* 游戏资源加载 */
          try {
            // Images load once, on the first start-screen paint, with a null background acting as
            // the "not loaded" mark; if one load throws, the trace is printed and every image
            // after it stays null.
            background = Image.createImage("/BG.png");

            Image sprite;
            /* 加载“金子”图像并按帧切割 */
            sprite = Image.createImage("/JZs.png");
            // Each frame is a fresh 10x10 image, and drawing the strip at x = -10 * i copies only
            // frame i into it; for example, i = 2 copies strip pixels 20..29.
            for(int i = 0; i < 4; i++) {
              goldImages[i] = Image.createImage(10, 10);
              goldImages[i].getGraphics().drawImage(sprite, -i * 10, 0, Graphics.LEFT | Graphics.TOP);
            }

            /* 加载“钻石”图像（4帧） */
            sprite = Image.createImage("/ZSs.png");
            for(int i = 0; i < 4; i++) {
              gemImages[i] = Image.createImage(10, 10);
              gemImages[i].getGraphics().drawImage(sprite, -i * 10, 0, Graphics.LEFT | Graphics.TOP);
            }

            /* 加载“小鸟”图像（6帧，后3帧为朝右） */
            sprite = Image.createImage("/Birds.png");
            for(int i = 0; i < 6; i++) {
              birdImages[i] = Image.createImage(10, 10);
              birdImages[i].getGraphics().drawImage(sprite, -i * 10, 0, Graphics.LEFT | Graphics.TOP);
            }

            /* 加载“鬼”图像（取第3、4帧） */
            sprite = Image.createImage("/Guis.png");
            // Only strip frames 2 and 3 are copied, into ghostImages slots 0 and 1.
            for(int i = 2; i < 4; i++) {
              ghostImages[i - 2] = Image.createImage(10, 10);
              ghostImages[i - 2].getGraphics().drawImage(sprite, -i * 10, 0, Graphics.LEFT|Graphics.TOP);
            }

            /* 加载“门”图像（2帧，开关状态） */
            sprite = Image.createImage("/Mens.png");
            for(int i = 0; i < 2; i++) {
              doorImages[i] = Image.createImage(10, 10);
              doorImages[i].getGraphics().drawImage(sprite, -i * 10, 0, Graphics.LEFT|Graphics.TOP);
            }

            /* 加载岩石图像（第2帧为可推石块，第1帧为固定岩石） */
            sprite = Image.createImage("/YS.png");
            // The boulder comes from strip frame 1 and the fixed rock from frame 0.
            boulderImage = Image.createImage(10, 10);
            boulderImage.getGraphics().drawImage(sprite, -10, 0, Graphics.LEFT|Graphics.TOP);
            rockImage = Image.createImage(10, 10);
            rockImage.getGraphics().drawImage(sprite, 0, 0, Graphics.LEFT|Graphics.TOP);

            /* 加载“泥土”图像（2种样式） */
            sprite = Image.createImage("/WLs.png");
            for(int i = 0; i < 2; i++) {
              dirtImages[i] = Image.createImage(10, 10);
              dirtImages[i].getGraphics().drawImage(sprite, -i * 10, 0, Graphics.LEFT|Graphics.TOP);
            }

            /* 加载“小鸟”图标（状态栏显示生命） */
            birdIcon = Image.createImage("/Bird0.png");
          } catch (Exception ex1) {
            ex1.printStackTrace();
          }
        }

        /* 开始界面：绘制背景和信息 */
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

        /* 绘制物品说明（金子、钻石、小鸟、鬼、门） */
        int x = 10, y = lineHeight;  // 文本起始坐标
        /* 金子说明 */
        g.setColor(255, 0, 0);       // 红色文字
        // The frame indices shown here change only in the state-0 branch of run(), every 500 ms,
        // which is what animates the legend.
        g.drawImage(goldImages[goldFrame], x, y, Graphics.LEFT|Graphics.TOP);
        g.drawString("\u91d1\u5b50, 10\u5206", x + 18, y, Graphics.LEFT|Graphics.TOP); // “金子, 10分”
        /* 钻石说明 */
        y += 18;
        g.drawImage(gemImages[gemFrame], x, y, Graphics.LEFT|Graphics.TOP);
        g.drawString("\u94bb\u77f3, 30\u5206", x + 18, y, Graphics.LEFT|Graphics.TOP); // “钻石, 30分”
        /* 小鸟说明 */
        y += 18;
        // birdFrame cycles through 0..5 on the start screen, so the legend shows the left-facing
        // frames and then the right-facing ones.
        g.drawImage(birdImages[birdFrame], x, y, Graphics.LEFT|Graphics.TOP);
        g.drawString("\u5c0f\u9e1f(\u6316\u91d1\u8005)", x + 18, y, Graphics.LEFT|Graphics.TOP); // “小鸟(挖金者)”
        /* 鬼说明 */
        y += 18;
        g.drawImage(ghostImages[ghostFrame], x, y, Graphics.LEFT|Graphics.TOP);
        g.drawString("\u5c0f\u9b3c", x + 18, y, Graphics.LEFT|Graphics.TOP); // “小鬼”
        /* 门说明 */
        y += 18;
        g.drawImage(doorImages[doorFrame], x, y, Graphics.LEFT|Graphics.TOP);
        g.drawString("\u95e8", x + 18, y, Graphics.LEFT|Graphics.TOP);      // “门”

        /* 绘制弹出式主菜单（当menuOpen为真时） */
        if (menuOpen) {
          g.setColor(255, 255, 255);  // 白色背景
          // The width is sized for three characters of text plus padding, and the height is six
          // rows plus 4 pixels, one row per entry in opts.
          int menuW = 3 * lineHeight + 15;       // 菜单宽度
          int menuH = 6 * lineHeight + 4;        // 菜单高度（6项）
          int x0 = 0;                            // 菜单左上角X
          // The popup is anchored to the bottom-left corner, just above the soft-key area.
          int y0 = bottomY - menuH;             // 菜单左上角Y（贴底）
          g.fillRect(x0, y0, menuW, menuH);     // 填充背景矩形

          int ty = y0 + 2, tx = x0 + 4;
          /* 菜单选项 */
          String[] opts = {
            "\u7ec3\u4e60",   // 练习
            "\u5e2e\u52a9",   // 帮助
            "\u5f00\u97f3\u6548", // 开音效
            "\u7eaa\u5f55",   // 纪录
            "\u53d6\u6d88",    // 取消
            "\u9000\u51fa"     // 退出
          };
          /* 音效已开时第三个选项显示“关音效” */
          if (game.soundOn) {
            // Same choice as updateMenuSoftKey makes for index 2, so the highlighted row and the
            // left soft key name the same action.
            opts[2] = "\u5173\u97f3\u6548";
          }
          // 绘制菜单项，高亮当前选中项
          for (int i = 0; i < opts.length; i++) {
            // The selected row is drawn as white text on a blue bar; the other rows are drawn
            // black on the white background.
            if (i == menuIndex) {
              /* 选中项背景（蓝色） */
              g.setColor(0, 0, 255);
              g.fillRect(tx - 2, ty, menuW - 4, lineHeight);
              /* 选中文字（白色） */
              g.setColor(255, 255, 255);
            } else {
              g.setColor(0);
            }
            g.drawString(opts[i], tx, ty, Graphics.LEFT | Graphics.TOP);
            ty += lineHeight;
          }
          /* 绘制菜单边框（黑色） */
          g.setColor(0);
          g.drawRect(x0, y0, menuW - 1, menuH - 1);
        }
      } else if (state >= 1 && state < 5) {
        /* 状态1-4：游戏进行中及震动动画阶段 */
        if (effect != null) {
          // 只绘制一次石块移动：清除原位置并在新位置画石块
          g.setColor(0);
          // A pending boulder move gets a paint of its own that touches only two cells: it blacks
          // out the source and draws the boulder at the target, then clears effect so the next
          // paint goes back to the normal path.
          g.fillRect(effect.fromX, effect.fromY, 10, 10);
          g.drawImage(boulderImage, effect.toX, effect.toY, Graphics.LEFT | Graphics.TOP);
          effect = null;
        } else {
          // In states 2 to 4 the whole screen is filled green and the clip is shrunk by shakeLevel
          // cells on every side; for example, at shakeLevel 8 the inset is 80 pixels, so the game
          // shows only through a shrinking window.
          if (state >= 2) {
            /* 震动阶段：按 shakeLevel 缩小绘制区域 */
            int shake = 10 * shakeLevel;
            g.setColor(0, 128, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip(shake, shake, screenWidth - 2 * shake, screenHeight - 2 * shake);
          }
          // A full redraw repaints the status bar, the whole grid and all ghosts, and clears the
          // flag first, so a request made while drawing is kept for the next paint.
          if (needsRedraw) {
            /* 完全重画游戏界面 */
            needsRedraw = false;
            /* 顶部信息栏（深绿色） */
            g.setColor(0, 128, 0);
            g.fillRect(0, 0, screenWidth, lineHeight);

            /* 绘制当前关卡信息文本（“关：” + 关卡号） */
            g.setColor(255, 255, 255);  // 白色文字
            g.drawString("\u5173\uff1a", 2, 0, Graphics.LEFT | Graphics.TOP);  // 文本“关：”
            g.setColor(255, 255, 0);    // 黄色文字
            // The level number is drawn just past the two-character label, one pixel lower to line
            // up with it.
            g.drawString("" + level, lineHeight + 14, 1, Graphics.LEFT | Graphics.TOP);

            /* 绘制分数、生命信息（非练习模式） */
            if (!practiceMode) {
              g.setColor(255, 255, 255);
              g.drawString("\u5206\uff1a", 30 + 2 * lineHeight, 0, Graphics.LEFT | Graphics.TOP); // “分：”
              g.setColor(255, 0, 0);      // 红色分数文字
              // The score is drawn in red after the score label; in practice mode the whole score
              // and lives block is left out.
              g.drawString("" + score, 42 + 3 * lineHeight, 1, Graphics.LEFT | Graphics.TOP);
              /* 从右向左显示剩余生命小鸟图标 */
              for (int i = 0; i < lives; i++) {
                g.drawImage(birdIcon, screenWidth - 10 - i * 10, (lineHeight - 10) / 2, Graphics.LEFT | Graphics.TOP);
              }
            }

            /* 填充游戏区域背景（黑色） */
            g.setColor(0);
            g.fillRect(0, lineHeight, screenWidth, bottomY - lineHeight);

            /* 绘制网格中的所有物品 */
            int px = gridX - 10;    // 起始绘制X坐标
            // The outer loop walks the first grid index (x, moving px), and the inner loop walks
            // the second (y, moving currentY), despite the r and c names.
            for (int r = 0; r < gridRows; r++) {
              int currentY = gridY - 10;
              for (int c = 0; c < gridCols; c++) {
                // Cell codes: 0 empty, 1 and 2 dirt styles, 3 gem, 4 gold, 5 boulder that can be
                // pushed, 6 fixed rock, 7 door, 10 bird.
                if (grid[r][c] == 0) {
                  // 空地：绘制黑色矩形
                  g.setColor(0);
                  g.fillRect(px, currentY, 10, 10);
                } else if (grid[r][c] < 3) {
                  // 泥土(1或2)
                  g.drawImage(dirtImages[grid[r][c] - 1], px, currentY, Graphics.LEFT|Graphics.TOP);
                } else if (grid[r][c] == 3) {
                  // 钻石(3)
                  g.drawImage(gemImages[gemFrame], px, currentY, Graphics.LEFT|Graphics.TOP);
                } else if (grid[r][c] == 4) {
                  // 金子(4)
                  g.drawImage(goldImages[goldFrame], px, currentY, Graphics.LEFT|Graphics.TOP);
                } else if (grid[r][c] == 5) {
                  // 可推石块(5)
                  g.drawImage(boulderImage, px, currentY, Graphics.LEFT | Graphics.TOP);
                } else if (grid[r][c] == 6) {
                  // 固定岩石(6)
                  g.drawImage(rockImage, px, currentY, Graphics.LEFT | Graphics.TOP);
                } else if (grid[r][c] == 7) {
                  // 门(7)
                  int doorState = 0;
                  // The door's look follows opening, not doorFrame, so it shows the open frame
                  // from the moment all gems are taken.
                  if (opening) {
                    doorState = 1;
                  }
                  g.drawImage(doorImages[doorState], px, currentY, Graphics.LEFT|Graphics.TOP);
                } else if (grid[r][c] == 8) {
                  // 鬼(8)
                  g.drawImage(ghostImages[ghostFrame], px, currentY, Graphics.LEFT|Graphics.TOP);
                } else if (grid[r][c] == 10 && state != 4) {
                  // 小鸟(10)
                  int birdOffset = 0;
                  // The bird image index is 0..2 facing left or 3..5 facing right; birdFrame
                  // changes only on the start screen, so in play this shows whatever frame it held
                  // when the game started.
                  if (facingRight) {
                    birdOffset = 3;
                  }
                  g.drawImage(birdImages[birdOffset + birdFrame % 3], px, currentY, Graphics.LEFT|Graphics.TOP);
                }
                currentY += 10;
              }
              px += 10;
            }
            /* 重置移动对象的旧位置，并绘制鬼 */
            for (int i = 0; i < 16; i++) {
              // A full redraw already shows every actor where it is, so prevX is reset to -1 to
              // stop the next partial paint from blacking out a cell that no longer needs it.
              if (actors[i] != null) {
                if (actors[i].kind >= 8 && actors[i].kind <= 10) {
                  actors[i].prevX = -1;
                }
                // Ghosts are drawn from actors here because the grid never holds a ghost code:
                // loadLevel writes none, and moveActor changes only actor coordinates.
                if (actors[i].kind == 8) {
                  // Turns the cell into pixels the same way the grid loop does; for example, x = 3
                  // gives gridX + 20.
                  int ax = gridX - 10 + 10 * actors[i].x;
                  int ay = gridY - 10 + 10 * actors[i].y;
                  // The actor's state counter is used directly as the frame index into that kind's
                  // image array.
                  int frame = actors[i].state;
                  g.drawImage(ghostImages[frame], ax, ay, Graphics.LEFT | Graphics.TOP);
                }
              }
            }
          } else {
            /* 无需全面重绘，仅绘制活动对象 */
            for (int i = 0; i < 16; i++) {
              // A partial paint redraws every actor at its current cell; for example, a ghost that
              // moved from (3,7) to (4,7) first has the cell at gridX + 20 filled black, then is
              // drawn at gridX + 30.
              if (actors[i] != null) {
                int ax = gridX - 10 + 10 * actors[i].x;
                int ay = gridY - 10 + 10 * actors[i].y;
                int frame = actors[i].state;
                if (actors[i].kind == 3) {
                  g.drawImage(gemImages[frame], ax, ay, Graphics.LEFT | Graphics.TOP);
                } else if (actors[i].kind == 4) {
                  g.drawImage(goldImages[frame], ax, ay, Graphics.LEFT | Graphics.TOP);
                } else if (actors[i].kind >= 8 && actors[i].kind <= 10) {
                  if (actors[i].prevX != -1) {
                    // 清除旧位置（用黑色填充）
                    int oldX = gridX - 10 + 10 * actors[i].prevX;
                    int oldY = gridY - 10 + 10 * actors[i].prevY;
                    g.setColor(0);
                    g.fillRect(oldX, oldY, 10, 10);
                  }
                  if (actors[i].kind == 8) {
                    g.drawImage(ghostImages[frame], ax, ay, Graphics.LEFT|Graphics.TOP);
                  } else if (actors[i].kind == 10) {
                    int birdOff = 0;
                    if (facingRight) {
                      birdOff = 3;
                    }
                    // The bird's own state picks the frame, and facingRight adds 3 to use the
                    // right-facing half of birdImages.
                    g.drawImage(birdImages[frame + birdOff], ax, ay, Graphics.LEFT|Graphics.TOP);
                  }
                }
              }
            }
          }
          /* 游戏中的弹出菜单 */
          if (menuOpen) {
            // The in-game popup has four rows (next, previous, cancel, leave), so it is four rows
            // tall and menuIndex stops at 3 in keyPressed.
            g.setColor(255, 255, 255);  // 白色背景
            int menuW = 3 * lineHeight + 15;
            int menuH = 4 * lineHeight + 4;
            int x0 = 0;
            int y0 = bottomY - menuH;
            g.fillRect(x0, y0, menuW, menuH);
            int ty = y0 + 2, tx = x0 + 4;
            /* 游戏中的菜单选项：下一关、上一关、取消、离去 */
            String[] opts = {
              "\u4e0b\u4e00\u5173",   // 下一关
              "\u4e0a\u4e00\u5173",   // 上一关
              "\u53d6\u6d88",        // 取消
              "\u79bb\u53bb"         // 离去
            };
            // Drawn after the grid and actors on every paint while open, so the grid cannot paint
            // over the popup.
            for (int i = 0; i < opts.length; i++) {
              if (i == menuIndex) {
                // 高亮选中项
                g.setColor(0, 0, 255);
                g.fillRect(tx - 2, ty, menuW - 4, lineHeight);
                g.setColor(255, 255, 255);
              } else {
                g.setColor(0);
              }
              g.drawString(opts[i], tx, ty, Graphics.LEFT | Graphics.TOP);
              ty += lineHeight;
            }
            /* 绘制菜单边框 */
            g.setColor(0);
            g.drawRect(x0, y0, menuW - 1, menuH - 1);
          }
        }
      } else if (state == 5 || state == 6) {
        /* 状态5或6：游戏结束或全部通关画面 */
        if (needsRedraw) {
          // The end screens draw everything on each paint, so the flag only needs clearing here.
          needsRedraw = false;
        }

        /* 绘制结束界面背景（深绿色） */
        g.setColor(0, 64, 0);
        // The background fills the full screenHeight, so the soft-key area is repainted green
        // before super.paint draws on it.
        g.fillRect(0, 0, screenWidth, screenHeight);

        /* 绘制结束界面提示文字 */
        int textY = (bottomY - 5 * lineHeight - 20) / 2;
        String msg = "";
        if (state == 6) {
          if (!practiceMode) {
            // After the last level in the campaign, the block moves up one line to make room for
            // the extra congratulation line above the usual summary.
            textY -= lineHeight;
            /* “您已通过最后一关!” */
            g.setColor(255, 255, 0);
            msg = "\u60a8\u5df2\u901a\u8fc7\u6700\u540e\u4e00\u5173!";
            g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
            textY += lineHeight;
          } else {
            // In practice mode only the single congratulation line is shown, centred on its own.
            textY = (bottomY - lineHeight) / 2;
            g.setColor(255, 255, 0);
            msg = "\u60a8\u5df2\u901a\u8fc7\u6700\u540e\u4e00\u5173!";
            g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
          }
        }
        // The score summary appears only outside practice mode; practice deaths reload the level
        // instead of ending the game, so state 5 is reached only in the campaign.
        if (!practiceMode) {
          /* “游戏结束!” 提示 */
          msg = "\u6e38\u620f\u7ed3\u675f!";
          g.setColor(255, 255, 0);
          g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
          textY += lineHeight + 10;

          /* “您的记录是：” */
          g.setColor(255, 255, 255);
          msg = "\u60a8\u7684\u8bb0\u5f55\u662f\uff1a";
          g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
          textY += lineHeight;

          // 显示最高分
          g.setColor(255, 0, 0);
          // Shows the stored best score, which the game thread raises at pickup time whenever the
          // current score passes it.
          msg = game.highScore + "";
          g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
          textY += lineHeight + 10;

          /* “本次得分是：” */
          g.setColor(255, 255, 255);
          msg = "\u672c\u6b21\u5f97\u5206\u662f\uff1a";
          g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
          textY += lineHeight;

          // 显示本次分数
          g.setColor(255, 0, 0);
          msg = score + "";
          g.drawString(msg, (screenWidth - font.stringWidth(msg)) / 2, textY, Graphics.LEFT | Graphics.TOP);
        }
      }
      // 由父类绘制软键标签等其它元素
      super.paint(g);
    } catch (Exception ex2) {
    }

    // 如果线程尚未启动，启动游戏逻辑线程
    if (thread == null) {
      // The game thread is started from the first paint, so no game logic runs before the canvas
      // is shown.
      startThread();
    }
  }

  /**
   * 启动游戏线程
   */
  public void startThread() {
    // The null check keeps repeated calls from starting a second loop over the same fields.
    if (thread == null) {
      thread = new Thread(this);
      // stopped is cleared before start so a thread started after stopThread is not ended at once.
      stopped = false;
      thread.start();
    }
  }

  /**
   * 停止游戏线程
   */
  public void stopThread() {
    // The running loop sees stopped only at the top of its next pass, after its sleeps; clearing
    // thread lets startThread, or the next paint, create a fresh thread.
    stopped = true;
    thread = null;
  }

  /**
   * 线程运行主体（游戏循环）
   */
  public void run() {
    // Any exception, including an interrupt during one of the sleeps, ends the loop and the game
    // thread without a message.
    try {
      // The counter is reset as soon as it reaches 1, so ghosts move on every play tick.
      int moveCounter = 0;  // 鬼的移动节拍计数

      // Each pass handles at most one thing: a pending restart first, then a pending reload, then
      // the work for the current state.
      while (!stopped) {
        // Returning to the start screen is done here, on the game thread, so it cannot cut into a
        // tick that is still changing the grid.
        if (restartPending) {
          /* 返回开始界面 */
          setRightItem(startItem);
          setLeftItem(menuItem);
          menuOpen = false;
          state = 0;
          // A practice score is zeroed so it never carries into a later campaign run.
          if (practiceMode) {
            score = 0;
          }
          needsRedraw = true;
          practiceMode = false;
          repaintNow();
          restartPending = false;
          // Saves only when the best score in memory is ahead of the stored one.
          if (game.savedScore < game.highScore) {
            game.saveScore();   // 保存最高分记录
          }
        } else if (reloadPending) {
          /* 重来、上一关、下一关：在游戏线程中重建关卡，不打断进行中的移动或落石 */
          reloadPending = false;
          // Rebuilds from the level number already set by retry, next or previous; lives and score
          // are left unchanged.
          loadLevel();
          needsRedraw = true;
          repaintNow();
        } else if (state == 0) {
          /* 状态0：开始界面，图标动画 */
          Thread.sleep(500L);
          // Frame counters wrap at their frame counts: 4 for gold and gems, 6 for the bird, 2 for
          // the ghost and the door.
          goldFrame = (goldFrame + 1) % 4;
          gemFrame = (gemFrame + 1) % 4;
          birdFrame = (birdFrame + 1) % 6;
          ghostFrame = (ghostFrame + 1) % 2;
          doorFrame = (doorFrame + 1) % 2;
          repaintNow();
        } else if (state == 1) {
          /* 状态1：游戏运行中 */
          Thread.sleep(120L);
          // With the popup open the tick does nothing but sleep, which pauses play; pending
          // direction flags stay set until the popup closes.
          if (!menuOpen) {
            // moveCode：0=无移动,1=普通移动,2=推动石块,3=进入打开的门
            int moveCode = 0;
            int scored = 0;
            // The bird's cell before the move is kept, so boulders around the vacated cell can be
            // settled after the bird has left it.
            int oldX = this.nowLeft;
            int oldY = this.nowTop;
            // Only one direction is taken per tick: right first, then left, up and down; any other
            // set flag waits for a later tick.
            if (rightPressed) {
              facingRight = true;
              rightPressed = false;
              // The target column must be 14 or less, so the bird never enters the border column
              // 15.
              if (this.nowLeft < gridRows - 2) {
                // Codes 5 and above (boulder, rock, door, and any code above) block the move,
                // except a door once opening is true.
                if (grid[this.nowLeft + 1][this.nowTop] >= 5
                    && (grid[this.nowLeft + 1][this.nowTop] != 7 || !opening)) {
                  // A push needs a boulder next to the bird, an empty cell beyond it and a landing
                  // column of 14 or less; for example, with the bird at x = 4, a boulder at 5 and
                  // an empty cell at 6, the boulder goes to 6 and the bird to 5.
                  if (grid[this.nowLeft + 1][this.nowTop] == 5
                      && this.nowLeft < gridRows - 3
                      && grid[this.nowLeft + 2][this.nowTop] == 0) {
                    // 向右推动石块
                    actors[playerIndex].prevX = this.nowLeft;
                    actors[playerIndex].prevY = this.nowTop;
                    // The bird's old cell is cleared here, and its new cell is marked 10 later,
                    // after the pickup check.
                    grid[this.nowLeft + 2][this.nowTop] = 5;
                    grid[this.nowLeft + 1][this.nowTop] = 0;
                    grid[this.nowLeft][this.nowTop] = 0;
                    ++this.nowLeft;
                    moveCode = 2;
                  }
                } else {
                  // 向右移动
                  actors[playerIndex].prevX = this.nowLeft;
                  actors[playerIndex].prevY = this.nowTop;
                  // Dirt, gems and gold are all entered the same way: the bird simply takes the
                  // cell, and what it held is read afterwards to score it.
                  grid[this.nowLeft][this.nowTop] = 0;
                  ++this.nowLeft;
                  // Stepping onto the open door gives moveCode 3, which skips pickup and settling
                  // and goes straight to the level exit.
                  if (grid[this.nowLeft][this.nowTop] == 7 && opening) {
                    moveCode = 3;
                  } else {
                    moveCode = 1;
                  }
                }
              }
            } else if (leftPressed) {
              leftPressed = false;
              facingRight = false;
              // Mirror of the right move: the target column must be 1 or more, and a pushed
              // boulder needs nowLeft > 2 so it lands in column 1 or beyond.
              if (this.nowLeft > 1) {
                if (grid[this.nowLeft - 1][this.nowTop] >= 5
                    && (grid[this.nowLeft - 1][this.nowTop] != 7 || !opening)) {
                  if (grid[this.nowLeft - 1][this.nowTop] == 5
                      && this.nowLeft > 2
                      && grid[this.nowLeft - 2][this.nowTop] == 0) {
                    // 向左推动石块
                    actors[playerIndex].prevX = this.nowLeft;
                    actors[playerIndex].prevY = this.nowTop;
                    grid[this.nowLeft - 2][this.nowTop] = 5;
                    grid[this.nowLeft - 1][this.nowTop] = 0;
                    grid[this.nowLeft][this.nowTop] = 0;
                    --this.nowLeft;
                    moveCode = 2;
                  }
                } else {
                  // 向左移动
                  actors[playerIndex].prevX = this.nowLeft;
                  actors[playerIndex].prevY = this.nowTop;
                  grid[this.nowLeft][this.nowTop] = 0;
                  --this.nowLeft;
                  if (grid[this.nowLeft][this.nowTop] == 7 && opening) {
                    moveCode = 3;
                  } else {
                    moveCode = 1;
                  }
                }
              }
            } else if (upPressed) {
              /* 向上只能移动，不能推石块 */
              upPressed = false;
              // Up and down can only enter empty cells, dirt, gems, gold or an open door; boulders
              // cannot be pushed vertically.
              if (this.nowTop > 1
                  && (grid[this.nowLeft][this.nowTop - 1] < 5
                      || grid[this.nowLeft][this.nowTop - 1] == 7 && opening)) {
                actors[playerIndex].prevX = this.nowLeft;
                actors[playerIndex].prevY = this.nowTop;
                grid[this.nowLeft][this.nowTop] = 0;
                --this.nowTop;
                if (grid[this.nowLeft][this.nowTop] == 7 && opening) {
                  moveCode = 3;
                } else {
                  moveCode = 1;
                }
              }
            } else if (downPressed) {
              /* 向下只能移动，不能推石块 */
              downPressed = false;
              // Row 14 is the lowest the bird can reach, so a move down needs nowTop below 14.
              if (this.nowTop < gridCols - 2
                  && (grid[this.nowLeft][this.nowTop + 1] < 5
                      || grid[this.nowLeft][this.nowTop + 1] == 7 && opening)) {
                actors[playerIndex].prevX = this.nowLeft;
                actors[playerIndex].prevY = this.nowTop;
                grid[this.nowLeft][this.nowTop] = 0;
                ++this.nowTop;
                if (grid[this.nowLeft][this.nowTop] == 7 && opening) {
                  moveCode = 3;
                } else {
                  moveCode = 1;
                }
              }
            }
            // This branch also runs on ticks with no move (moveCode 0), so ghost movement, the
            // death checks and door opening happen on every tick.
            if (moveCode < 3) {
              // 检查是否拾到钻石或金子
              if (grid[this.nowLeft][this.nowTop] == 3) {
                score += 30;          // 钻石30分
                scored = 1;
              } else if (grid[this.nowLeft][this.nowTop] == 4) {
                score += 10;          // 金子10分
                scored = 1;
              }
              /* 更新最高分记录 */
              if (!practiceMode && score > game.highScore) {
                game.highScore = score;
                game.saveScore();
              }
              if (scored != 0) {
                // 从对象列表移除拾到的物品
                for (int i = 0; i < 16; i++) {
                  // The bird's own entry still holds its old coordinates at this point, so the
                  // first entry found on the new cell is the collected item; only one entry is
                  // removed.
                  if (actors[i] != null
                      && actors[i].x == this.nowLeft
                      && actors[i].y == this.nowTop) {
                    actors[i] = null;
                    break;
                  }
                }
                // A full redraw is needed because the partial paint does not clear the cell of a
                // removed actor.
                needsRedraw = true;
              }

              // 将小鸟移动到新位置
              actors[playerIndex].x = this.nowLeft;
              actors[playerIndex].y = this.nowTop;
              grid[this.nowLeft][this.nowTop] = 10;
              // A push changes only the grid, and the partial paint redraws only actors, so a full
              // redraw is needed to show the boulder's new cell.
              if (moveCode == 2) {
                needsRedraw = true;
                game.playMusic("ChiLi.mid");
              }
              // The bird is painted in its new cell before any boulder falls, so a boulder falling
              // into the vacated cell is drawn after it.
              repaintNow();
              // Settling needs a row above the vacated cell, so a move from row 1 never starts a
              // fall there.
              if (moveCode >= 1 && oldY > 1) {
                // 检查离开的格子周围的石块是否下落
                effectActive = false;
                settleBoulders(oldX, oldY);
                if (effectActive) {
                  Thread.sleep(10L);
                  needsRedraw = true;
                  repaintNow();
                }
              }
              // After a push the cell under the pushed boulder is checked, and nowTop must be
              // below 14 for that cell to be in play.
              if (moveCode == 2 && this.nowTop < gridCols - 2) {
                // 推动石块后，检查被推石块下方的空格
                if (facingRight) {
                  // facingRight tells which side the boulder went, because the direction flag has
                  // already been cleared; the boulder now sits at nowLeft + 1 or nowLeft - 1.
                  if (this.nowLeft < gridRows - 2
                      && grid[this.nowLeft + 1][this.nowTop + 1] == 0) {
                    effectActive = false;
                    settleBoulders(this.nowLeft + 1, this.nowTop + 1);
                    if (effectActive) {
                      Thread.sleep(10L);
                      needsRedraw = true;
                      repaintNow();
                    }
                  }
                } else if (this.nowLeft > 1
                    && grid[this.nowLeft - 1][this.nowTop + 1] == 0) {
                  effectActive = false;
                  settleBoulders(this.nowLeft - 1, this.nowTop + 1);
                  if (effectActive) {
                    Thread.sleep(10L);
                    needsRedraw = true;
                    repaintNow();
                  }
                }
              }
              // The bird dies when none of the four neighbours is open; a side on the edge of the
              // play area counts as blocked, and only boulders and rocks block, so dirt or a
              // closed door leaves it free. For example, at (1,5) with boulders at (2,5) and (1,4)
              // and a rock at (1,6), the bird is trapped.
              if (!die) {
                /* 检查是否被岩石包围（无路可走） */
                boolean trapped = true;
                if (this.nowLeft > 1
                    && grid[this.nowLeft - 1][this.nowTop] != 5
                    && grid[this.nowLeft - 1][this.nowTop] != 6) {
                  trapped = false;
                }
                if (trapped
                    && this.nowLeft < gridRows - 2
                    && grid[this.nowLeft + 1][this.nowTop] != 5
                    && grid[this.nowLeft + 1][this.nowTop] != 6) {
                  trapped = false;
                }
                if (trapped
                    && this.nowTop < gridCols - 2
                    && grid[this.nowLeft][this.nowTop + 1] != 5
                    && grid[this.nowLeft][this.nowTop + 1] != 6) {
                  trapped = false;
                }
                if (trapped
                    && this.nowTop > 1
                    && grid[this.nowLeft][this.nowTop - 1] != 5
                    && grid[this.nowLeft][this.nowTop - 1] != 6) {
                  trapped = false;
                }
                if (trapped) {
                  // The trapped and crushed cases both end up in die, and the ghost step below is
                  // skipped for them.
                  die = trapped;
                }
              }
              if (!die) {
                /* 移动鬼（随机转向） */
                if (++moveCounter >= 1) {
                  moveCounter = 0;
                  // After every ghost and item has moved and advanced, hasGhostNear on the bird's
                  // cell sets die.
                  for (int i = 0; i < 16; i++) {
                    if (actors[i] != null) {
                      if (actors[i].kind == 8) {
                        // Saved before moving so the next partial paint can black out the cell the
                        // ghost leaves.
                        actors[i].prevX = actors[i].x;
                        actors[i].prevY = actors[i].y;
                        int facing = actors[i].direction;
                        // Directions follow moveActor: 0 right, 1 down, 2 left, 3 up. A roll of 0
                        // out of 20 turns the ghost round first; the if-chain maps each direction
                        // to its opposite.
                        int roll = RandomUtil.nextIndex(20);
                        boolean moved = false;
                        if (roll == 0) {
                          // 偶尔掉头
                          if (facing == 0) {
                            actors[i].direction = 2;
                          } else if (facing == 2) {
                            actors[i].direction = 0;
                          } else if (facing == 1) {
                            actors[i].direction = 3;
                          } else if (facing == 3) {
                            actors[i].direction = 1;
                          }
                          moved = moveActor(actors[i]);
                        }
                        if (!moved) {
                          // Two rolls out of three try a turn: (facing + 1) % 4 and then (facing +
                          // 3) % 4, so a ghost facing right (0) tries down (1) and then up (3). It
                          // then tries straight ahead, and as a last resort turns back below.
                          roll = RandomUtil.nextIndex(3);
                          if (roll >= 1) {
                            actors[i].direction = (facing + 1) % 4;
                            moved = moveActor(actors[i]);
                          }
                          if (!moved && roll >= 1) {
                            actors[i].direction = (facing + 3) % 4;
                            moved = moveActor(actors[i]);
                          }
                          if (!moved) {
                            actors[i].direction = facing;
                            moved = moveActor(actors[i]);
                          }
                        }
                        if (!moved) {
                          // 其它方向都走不通时掉头
                          if (facing == 0) {
                            actors[i].direction = 2;
                          } else if (facing == 2) {
                            actors[i].direction = 0;
                          } else if (facing == 1) {
                            actors[i].direction = 3;
                          } else if (facing == 3) {
                            actors[i].direction = 1;
                          }
                          moveActor(actors[i]);
                        }
                      }
                      // advance() is called for every actor each tick, ghost or not, and paint
                      // uses each actor's state as its frame.
                      actors[i].advance();
                    }
                  }
                  // 有鬼与小鸟重合或相邻则小鸟死亡
                  die = hasGhostNear(this.nowLeft, this.nowTop);
                }
                // A tick where the bird picked something up plays a different sound from a plain
                // step; ticks with no move stay silent.
                if (moveCode > 0) {
                  if (scored != 0) {
                    game.playMusic("Bird.mid");
                  } else {
                    game.playMusic("Action.mid");
                  }
                  Thread.sleep(20L);
                }
                // A short pause, then the repaint shows the ghosts' new cells.
                Thread.sleep(10L);
                repaintNow();
                // The door check runs only on a tick that scored while the door was still closed;
                // gold is not counted, so in level 1 the door opens with the fifth gem even if the
                // gold is still there.
                if (scored != 0 && !opening) {
                  // 检查是否所有钻石都被收集完
                  boolean allGone = true;
                  for (int i = 0; i < 16; i++) {
                    if (actors[i] != null
                        && actors[i].kind == 3) {
                      allGone = false;
                      break;
                    }
                  }
                  if (allGone) {
                    // 打开门
                    opening = true;
                    // The pause comes before the repaint and the door sound, so the opening is
                    // visible as a separate step.
                    Thread.sleep(700L);
                    needsRedraw = true;
                    repaintNow();
                    game.playMusic("KaiMen.mid");
                  }
                }
              }
              if (die) {
                /* 小鸟死亡 */
                game.playMusic("Die.mid");
                die = false;
                // State 4 hides the bird on the grid and lets paint clip to the growing shake
                // window.
                state = 4;
                Thread.sleep(1000L);
                /* 逐步增大震动 */
                for (int i = 1; i <= 8; i++) {
                  Thread.sleep(100L);
                  shakeLevel = i;
                  needsRedraw = true;
                  repaintNow();
                }
                /* 处理生命/关卡状态 */
                if (practiceMode) {
                  // 练习模式不消耗生命，重新加载本关
                  loadLevel();
                } else if (lives == 0) {
                  // lives is checked before it is decremented, so with the starting 4 the game
                  // ends on the fifth death; practice mode reloads without using a life.
                  state = 5;  // 生命耗尽：游戏结束
                } else {
                  --lives;
                  loadLevel();
                }
                if (state != 5) {
                  state = 3;
                  // The closing animation runs only while lives remain, so the death that uses the
                  // last spare life returns to play without it.
                  if (lives > 0) {
                    /* 逐步减小震动 */
                    for (int i = 8; i > 0; i--) {
                      Thread.sleep(100L);
                      needsRedraw = true;
                      shakeLevel = i;
                      repaintNow();
                    }
                  }
                }
                Thread.sleep(200L);
                if (state != 5) {
                  state = 1;  // 继续游戏
                } else {
                  // On the game-over screen only the back item is live; it sets restartPending,
                  // and the game thread returns to the start screen.
                  setLeftItem(emptyItem);  // 游戏结束只显示“返回”
                  setRightItem(backItem);
                }
                needsRedraw = true;
                repaintNow();
              }
            } else if (moveCode == 3) {
              // 小鸟走进打开的大门
              Thread.sleep(50L);
              // moveCode 3 means the bird stands on the open door; no pickup or settling runs on
              // this path.
              needsRedraw = true;
              repaintNow();
              game.playMusic("Happy.mid");
              // Levels 1 to 8 lead to the next level; finishing level 9 shows the all-cleared
              // screen.
              if (level < 9) {
                /* 过关震动后加载下一关 */
                state = 4;
                // The level-exit animation uses 200 ms steps, twice as slow as the death
                // animation.
                for (int i = 1; i <= 8; i++) {
                  Thread.sleep(200L);
                  shakeLevel = i;
                  needsRedraw = true;
                  repaintNow();
                }
                // The level number changes and the new layout is built while the window is at its
                // smallest, so the new level appears as the clip opens.
                ++level;
                loadLevel();
                state = 3;
                for (int i = 8; i > 0; i--) {
                  Thread.sleep(200L);
                  shakeLevel = i;
                  needsRedraw = true;
                  repaintNow();
                }
                Thread.sleep(200L);
                state = 1;
                needsRedraw = true;
                repaintNow();
              } else {
                /* 已完成第9关（最后一关） */
                state = 6;
                // The all-cleared screen, like game over, offers only the back item, which leads
                // to the start screen.
                setLeftItem(emptyItem);
                setRightItem(backItem);
                needsRedraw = true;
                repaintNow();
              }
            }
          }
        } else {
          /* 状态5、6：结束画面，等待“返回” */
          Thread.sleep(120L);
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * 移除地图指定位置的鬼对象。
   */
  public void removeGhostAt(int x, int y) {
    // There is no break, so every ghost on the cell is removed, not only the first one found.
    for (int i = 0; i < 16; i++) {
      if (actors[i] != null && actors[i].kind == 8
          && actors[i].x == x && actors[i].y == y) {
        actors[i] = null;
      }
    }
  }

  /**
   * 判断给定位置是否有鬼（同一格或上下左右相邻格）。
   */
  public boolean hasGhostNear(int x, int y) {
    // Only the same cell or one of the four orthogonal neighbours counts; for example, with the
    // bird at (5,5), a ghost at (6,6) is safe and one at (5,6) kills.
    for (int i = 0; i < 16; i++) {
      if (actors[i] != null && actors[i].kind == 8) {
        if (actors[i].x == x && actors[i].y == y) {
          // 鬼与小鸟在同一格
          return true;
        }
        if (actors[i].x == x) {
          if (actors[i].y == y + 1 || actors[i].y == y - 1) {
            // 鬼在小鸟正上/下方
            return true;
          }
        } else if (actors[i].y == y && (actors[i].x == x + 1 || actors[i].x == x - 1)) {
          // 鬼在小鸟正左/右方
          return true;
        }
      }
    }
    // Also false when no ghosts are left in actors.
    return false;
  }

  /**
   * 上方有石块时，让石块沿该列落入下方的空格。
   * 如果下落路径上有小鸟，则小鸟死亡。
   */
  public boolean dropBoulderColumn(int x, int y) {
    // Returns true on every path and the shown callers ignore the result; any exception ends the
    // fall early.
    try {
      // The column falls only when a pushable boulder (5) sits directly above the vacated cell.
      // Row 1 is the top playable row, so y must be at least 2 for a cell above it to exist.
      if (y > 1 && grid[x][y - 1] == 5) {
        // 找出下方连续的空格（或小鸟）的最低位置
        int lastFilled = y;
        // Scans downward from the vacated cell through empty cells (0) and the bird (10), stopping
        // at the first other value or before row gridCols-1 (15). For example, with a boulder at
        // y=3 and cells 4 and 5 empty but dirt at 6, a call with y=4 ends with lastFilled=5.
        for (int i = y; i < gridCols - 1; i++) {
          if (grid[x][i] == 0 || grid[x][i] == 10) {
            lastFilled = i;
            // 小鸟在下落路径上被砸死
            if (grid[x][i] == 10) {
              // Marking the bird dead does not stop the scan, so the boulder continues through the
              // bird's cell and overwrites its mark with 5.
              die = true;
            }
          } else {
            break;
          }
        }
        // 石块柱逐格下落
        for (int i = y; i <= lastFilled; i++) {
          // topY starts at the cell just above i and climbs while the cells above are still
          // boulders, ending on the topmost boulder of the stack.
          // The loop stops at row 1, because step > 0 excludes the border row 0.
          int topY = i - 1;
          for (int step = i - 2; step > 0; --step) {
            if (grid[x][step] == 5) {
              topY = step;
            } else {
              break;
            }
          }
          Thread.sleep(10L);
          // Each step shifts the whole stack down by one cell by moving its top boulder to the
          // bottom. For example, with boulders at y = 2 and 3 and empty cells at 4 and 5, step i =
          // 4 clears 2 and fills 4, and step i = 5 clears 3 and fills 5.
          grid[x][i] = 5;         // 新位置放置石块
          grid[x][topY] = 0;      // 石块柱顶端清空
          // A ghost on the landing cell is removed, so boulders can crush ghosts as well as the
          // bird.
          removeGhostAt(x, i);    // 移除该位置的鬼(如有)

          // 记录石块移动效果供绘制
          CyclicCounter slideAnim = new CyclicCounter(1, 1, 1, 1);
          // The move is drawn from the top of the stack to the new bottom, which looks the same as
          // the whole stack moving down because every boulder uses the same image.
          int screenX = 10 * x + gridX - 10;
          slideAnim.fromX = screenX;
          slideAnim.fromY = gridY - 10 + 10 * topY;
          slideAnim.toX = screenX;
          slideAnim.toY = gridY - 10 + 10 * i;
          // effect holds only one pending move, and each step repaints right after setting it so
          // every step gets its own paint before the next one replaces it.
          effect = slideAnim;
          repaintNow();
          effectActive = true;
          game.playMusic("Peng.mid");
        }
        /* 检查落下的石块柱能否向两侧滚落 */
        int upY;
        // Walks up from the landed bottom of the stack while cells are non-empty, asking each one
        // whether it can roll off diagonally. upY ends on the first empty cell above the stack,
        // or at 0.
        for (upY = lastFilled; upY > 0 && grid[x][upY] != 0; upY--) {
          dropBoulderDiagonal(x, upY);
        }
        // If cells above the stack have emptied, each empty pair of cells going up is checked
        // against the neighbouring columns, so boulder pairs beside it can roll into the gap.
        if (upY > 1) {
          // 对腾出的空格检查相邻列的石块滚落
          for (int y2 = upY; y2 > 1 && grid[x][y2 - 1] == 0; y2--) {
            // For example, if cells (5,4) and (5,3) are now empty and (4,4) and (4,3) hold
            // boulders, the upper boulder at (4,3) rolls down and right into (5,4).
            if (grid[x][y2] == 0 && grid[x][y2 - 1] == 0) {
              // 左侧一列
              if (x > 1 && grid[x - 1][y2] == 5 && grid[x - 1][y2 - 1] == 5) {
                dropBoulderDiagonal(x - 1, y2 - 1);
              }
              // 右侧一列
              if (x < gridRows - 2 && grid[x + 1][y2] == 5 && grid[x + 1][y2 - 1] == 5) {
                dropBoulderDiagonal(x + 1, y2 - 1);
              }
            }
          }
          return true;
        }
        return true;
      }
    } catch (Exception ignored) { }
    return true;
  }

  /**
   * 让石块从另一石块上斜向滚落到左下或右下的空格，并递归处理后续下落。
   */
  public boolean dropBoulderDiagonal(int fromX, int fromY) {
    // A boulder rolls only when it rests on another boulder and both the cell beside it and the
    // cell diagonally below are empty; it tries the left side first, then the right. Like the
    // column fall, it returns true on every path, and an exception ends the cascade early.
    try {
      // The cell below the boulder must be row 14 or higher up, so a roll never lands in the
      // border row.
      if (fromY < gridCols - 2) {
        // 向左下滚落
        if (fromX > 1 && grid[fromX][fromY] == 5 && grid[fromX][fromY + 1] == 5
            && grid[fromX - 1][fromY] == 0 && grid[fromX - 1][fromY + 1] == 0) {
          // The boulder moves straight to its diagonal target in the grid, in a single step.
          grid[fromX][fromY] = 0;
          grid[fromX - 1][fromY + 1] = 5;
          Thread.sleep(10L);
          // As with a straight fall, a ghost on the landing cell is removed.
          removeGhostAt(fromX - 1, fromY + 1);  // 移除可能存在的鬼

          // 记录石块移动效果供绘制
          CyclicCounter fallAnim = new CyclicCounter(1, 1, 1, 1);
          // The effect is drawn from the old cell to the diagonal target, in the same pixel
          // mapping that paint uses.
          fallAnim.fromX = gridX - 10 + 10 * fromX;
          fallAnim.fromY = gridY - 10 + 10 * fromY;
          fallAnim.toX = gridX - 10 + 10 * (fromX - 1);
          fallAnim.toY = gridY - 10 + 10 * (fromY + 1);
          effect = fallAnim;
          repaintNow();
          effectActive = true;
          game.playMusic("Peng.mid");
          // 滚落后的石块继续向下落
          if (fromY < gridCols - 3 && (grid[fromX - 1][fromY + 2] == 0 || grid[fromX - 1][fromY + 2] == 10)) {
            dropBoulderColumn(fromX - 1, fromY + 2);
          }
          // 原位置上方的石块落下
          if (fromY > 1 && grid[fromX][fromY - 1] == 5) {
            // The cell just vacated may have a stack above it, which then falls into it.
            dropBoulderColumn(fromX, fromY);
          }
          // 右侧一列的石块可能滚入腾出的空格
          if (fromX < gridRows - 2 && fromY > 1 && grid[fromX][fromY] == 0
              && grid[fromX][fromY - 1] == 0 && grid[fromX + 1][fromY] == 5
              && grid[fromX + 1][fromY - 1] == 5) {
            // A boulder pair in the column to the right may now roll left into the vacated cell.
            dropBoulderDiagonal(fromX + 1, fromY - 1);
          }
          // A recursive call on the new spot; it moves only if that boulder now rests on another
          // with two empty cells further left, so a slope of boulders rolls down step by step.
          dropBoulderDiagonal(fromX - 1, fromY + 1);
        }
        // 向右下滚落
        if (fromX < gridRows - 2 && grid[fromX][fromY] == 5 && grid[fromX][fromY + 1] == 5 &&
            grid[fromX + 1][fromY] == 0 && grid[fromX + 1][fromY + 1] == 0) {
          // Mirror of the left roll, taken only if the boulder did not already roll left, since
          // that check reads the now-empty cell as not a boulder.
          grid[fromX][fromY] = 0;
          grid[fromX + 1][fromY + 1] = 5;
          Thread.sleep(10L);
          removeGhostAt(fromX + 1, fromY + 1);

          // 记录石块移动效果供绘制
          CyclicCounter fallAnim = new CyclicCounter(1, 1, 1, 1);
          fallAnim.fromX = gridX - 10 + 10 * fromX;
          fallAnim.fromY = gridY - 10 + 10 * fromY;
          fallAnim.toX = gridX - 10 + 10 * (fromX + 1);
          fallAnim.toY = gridY - 10 + 10 * (fromY + 1);

          effect = fallAnim;
          repaintNow();
          effectActive = true;
          game.playMusic("Peng.mid");

          // 滚落后的石块继续向下落
          if (fromY < gridCols - 3 && (grid[fromX + 1][fromY + 2] == 0 || grid[fromX + 1][fromY + 2] == 10)) {
            dropBoulderColumn(fromX + 1, fromY + 2);
          }
          if (fromY > 1 && grid[fromX][fromY - 1] == 5) {
            dropBoulderColumn(fromX, fromY);
          }
          if (fromX > 1 && fromY > 1 && grid[fromX][fromY] == 0 && grid[fromX][fromY - 1] == 0
              && grid[fromX - 1][fromY] == 5 && grid[fromX - 1][fromY - 1] == 5) {
            dropBoulderDiagonal(fromX - 1, fromY - 1);
          }
          // The recursion ends when no roll condition holds, and the grid's bounds limit how deep
          // it goes.
          dropBoulderDiagonal(fromX + 1, fromY + 1);
        }
      }
    } catch (Exception ignored) { }
    return true;
  }

  /** 小鸟离开或腾出某格后，检查周围石块是否下落或滚落 */
  public boolean settleBoulders(int fromX, int fromY) {
    // Called after the bird vacates a cell, or on the cell under a pushed boulder; it starts a
    // straight fall if a boulder is above, otherwise diagonal rolls from the neighbouring columns.
    // The result is always true and unread.
    try {
      if (fromY > 1) {
        // 上方有石块则下落
        if (grid[fromX][fromY - 1] == 5) {
          // A boulder directly above takes priority; the column fall then runs its own diagonal
          // checks.
          dropBoulderColumn(fromX, fromY);
        } else if (grid[fromX][fromY - 1] == 0) {
          // 上方为空：右侧或左侧叠放的石块可能滚入
          if (fromX < gridRows - 2 && grid[fromX + 1][fromY] == 5 && grid[fromX + 1][fromY - 1] == 5) {
            // For example, with (5,6) vacated, (5,5) empty and boulders at (6,5) and (6,6), the
            // boulder at (6,5) rolls into (5,6).
            dropBoulderDiagonal(fromX + 1, fromY - 1);
          }
          if (fromX > 1 && grid[fromX - 1][fromY] == 5 && grid[fromX - 1][fromY - 1] == 5) {
            dropBoulderDiagonal(fromX - 1, fromY - 1);
          }
        }
      }
      // 本格及下方为空时，两侧叠放的石块可能滚入
      if (fromY < gridCols - 2 && grid[fromX][fromY] == 0 && grid[fromX][fromY + 1] == 0) {
        // If the vacated cell and the one below it are both empty, a boulder beside the vacated
        // cell that sits on another boulder can roll down into the cell below.
        if (fromX < gridRows - 2 && grid[fromX + 1][fromY] == 5 && grid[fromX + 1][fromY + 1] == 5) {
          dropBoulderDiagonal(fromX + 1, fromY);
        }
        if (fromX > 1 && grid[fromX - 1][fromY] == 5 && grid[fromX - 1][fromY + 1] == 5) {
          dropBoulderDiagonal(fromX - 1, fromY);
        }
      }
    } catch (Exception ignored) { }
    return true;
  }

  /** 按方向移动鬼，只能进入空格 */
  public boolean moveActor(CyclicCounter actor) {
    // Ghosts may step onto border cells 0 and 15, unlike the bird, but they only enter empty
    // cells, so they never share a cell with dirt, items or the bird; contact with the bird is
    // found by hasGhostNear instead.
    int curX = actor.x;
    int curY = actor.y;
    int dir = actor.direction;
    if (dir == 2) { // 左
      if (curX > 0 && grid[curX - 1][curY] == 0) {
        actor.x--;
        actor.y = curY;
        return true;
      }
    } else if (dir == 0) { // 右
      if (curX < gridRows - 1 && grid[curX + 1][curY] == 0) {
        actor.x++;
        actor.y = curY;
        return true;
      }
    } else if (dir == 3) { // 上
      if (curY > 0 && grid[curX][curY - 1] == 0) {
        actor.x = curX;
        actor.y--;
        return true;
      }
    } else if (dir == 1 && curY < gridCols - 1 && grid[curX][curY + 1] == 0) { // 下
      actor.x = curX;
      actor.y++;
      return true;
    }
    // A blocked move leaves the coordinates unchanged and returns false, so the caller can try
    // another direction.
    return false;
  }

  /**
   * Items are matched by identity against the fields, so labels that look the same are still told
   * apart; a null item is ignored.
   */
  public void handleMenuItem(MenuItem item) {
    if (item == null)
      return;
    // 若选择“开音效”或“关音效”，切换音效状态
    if (item == soundOnItem) {
      // The left soft key switches to the opposite item, so pressing it again turns sound back
      // off.
      game.soundOn = true;
      setLeftItem(soundOffItem);
      repaintNow();
      // The alert is played only when sound is switched on; switching it off is silent.
      game.playAlert(true);
    } else if (item == soundOffItem) {
      game.soundOn = false;
      setLeftItem(soundOnItem);
      repaintNow();
    }
    // 处理“取消”菜单：关闭菜单即可
    else if (item == cancelItem) {
      // Only the cancel item repaints straight away; records and help go on to other displays.
      closeMenu(true);
    }
    // 处理“纪录”菜单：关闭菜单并显示记录信息
    else if (item == recordsItem) {
      closeMenu(false);
      game.showResult();
    }
    // 处理“下一关”或“上一关”菜单（仅练习模式）
    else if (item == nextItem) {
      // Next and previous level work only in practice mode; here they change the level number and
      // hand the rebuild to the game thread through reloadPending.
      if (practiceMode) {
        if (level < 9) {
          ++level;
          reloadPending = true;
          setLeftItem(menuItem);
          menuOpen = false;
          needsRedraw = true;
          repaintNow();
        } else {
          // Shown when already on level 9; the level is not changed and the popup stays open.
          game.showMessage("\u6ca1\u6709\u4e0b\u4e00\u5173\uff0c\u73b0\u5728\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u5173\uff01");
          needsRedraw = true;
        }
      }
    } else if (item == prevItem) {
      if (practiceMode) {
        if (level > 1) {
          --level;
          reloadPending = true;
          setLeftItem(menuItem);
          menuOpen = false;
          needsRedraw = true;
          repaintNow();
        } else {
          game.showMessage("\u6ca1\u6709\u4e0a\u4e00\u5173\uff01\u73b0\u5728\u5df2\u7ecf\u662f\u7b2c\u4e00\u5173\uff01");
          needsRedraw = true;
        }
      }
    }
    // 处理“退出”菜单：退出应用
    else if (item == exitItem) {
      // Handed to the application object with no further cleanup here.
      game.quit();
    }
    // 处理开始游戏/练习模式菜单
    else if (item == startItem || item == practiceItem) {
      // Both modes start from level 1 with score 0 and 4 lives; state is set before the popup
      // closes and the level loads.
      state = 1;
      menuOpen = false;
      level = 1;
      score = 0;
      lives = 4;
      if (item == practiceItem) {
        practiceMode = true;
      } else {
        practiceMode = false;
      }
      // 重置菜单和软键
      clearLeftItem();
      clearRightItem();
      // Practice mode gets the popup and retry, while the campaign gets only a blank key and
      // leave, so next and previous level are not reachable outside practice.
      if (practiceMode) {
        setLeftItem(menuItem);
        setRightItem(retryItem);
      } else {
        setLeftItem(emptyItem);
        setRightItem(leaveItem);
      }
      // Unlike retry, this rebuild runs on the calling thread.
      loadLevel();
      menuOpen = false;
      // Raising keyCount past 1 ends the forced full redraws in paint.
      game.keyCount = 5;
      needsRedraw = true;
      repaintNow();
    }
    // 处理“离去”菜单：请求在主循环中回到开始界面
    else if (item == leaveItem) {
      // Leaving is done by the game thread at the start of its next pass, which also saves the
      // best score if needed.
      restartPending = true;
    }
    // 处理“帮助”菜单：显示帮助信息
    else if (item == helpItem) {
      closeMenu(false);
      // The popup is closed without a repaint because the help text goes to another display.
      showHelpText();
    }
  }

  /** 关闭菜单，可选择是否立即重绘界面 */
  public void closeMenu(boolean repaint) {
    // Putting the menu item back on the left soft key is how the popup's open state shows in the
    // soft keys.
    menuOpen = false;
    setLeftItem(menuItem);
    needsRedraw = true;
    if (repaint) {
      repaintNow();
    }
  }

  /** 软键菜单项被选中 */
  public void onItemSelected(MenuItem item, Displayable disp) {
    // Soft-key selections that need their own handling are dealt with here; everything else goes
    // to handleMenuItem.
    if (item == menuItem) {
      // 打开弹出菜单
      menuOpen = true;
      needsRedraw = true;
      menuIndex = 0;
      if (state == 0) {
        setLeftItem(practiceItem);
        repaintNow();
      } else {
        setLeftItem(nextItem);
        repaintNow();
      }
    } else if (item == backItem) {
      // Back is offered only on the end screens; the game thread carries out the return.
      restartPending = true;
    } else if (item == retryItem) {
      // Retry rebuilds the level from scratch without touching lives or score. The game thread
      // does the rebuild, so it cannot cut into a move or a boulder fall.
      reloadPending = true;
      needsRedraw = true;
      repaintNow();
    } else {
      // Every other soft-key item, including those mirroring the popup selection, goes through the
      // shared dispatcher.
      handleMenuItem(item);
    }
  }

  /* 不处理按键释放 */
  protected void keyReleased(int key) {}

  /**
   * 按开始界面弹出菜单的选中项更新左软键。
   */
  private void updateMenuSoftKey() {
    // Indexes follow the order of the start-screen popup rows in paint; index 2 follows the sound
    // state in the same way as the row label.
    if (menuIndex == 0) {
      setLeftItem(practiceItem);
    } else if (menuIndex == 1) {
      setLeftItem(helpItem);
    } else if (menuIndex == 2) {
      if (game.soundOn) {
        setLeftItem(soundOffItem);
      } else {
        setLeftItem(soundOnItem);
      }
    } else if (menuIndex == 3) {
      setLeftItem(recordsItem);
    } else if (menuIndex == 4) {
      setLeftItem(cancelItem);
    } else if (menuIndex == 5) {
      setLeftItem(exitItem);
    }
  }

  /**
   * 按游戏内弹出菜单的选中项更新左软键。
   */
  private void updateGameSoftKey() {
    // Indexes follow the in-game popup order: next, previous, cancel, leave.
    if (menuIndex == 0) {
      setLeftItem(nextItem);
    } else if (menuIndex == 1) {
      setLeftItem(prevItem);
    } else if (menuIndex == 2) {
      setLeftItem(cancelItem);
    } else if (menuIndex == 3) {
      setLeftItem(leaveItem);
    }
  }

  /**
   * 按键事件处理：
   *  - 弹出菜单打开时，上下键选择，确定键执行，左右键关闭菜单。
   *  - 游戏进行时，方向键或2/4/6/8键移动小鸟。
   */
  protected void keyPressed(int keyCode) {
    // Soft keys are handled by the parent first and go no further here.
    if (handleSoftKey(keyCode))
      return;  // 软键已处理则不继续

    // Capped at 20; paint only compares the count against 2.
    if (game.keyCount < 20) {
      game.keyCount++;
    }

    // '*' 键：切换音效开关
    if (keyCode == KEY_STAR) {
      // Star toggles sound in any state, and plays the alert only when sound goes from off to on.
      if (!game.soundOn) {
        game.playAlert(true);
      }
      game.soundOn = !game.soundOn;
      return;
    }

    // getGameAction maps keys to actions, and the number keys 2, 4, 6 and 8 are also checked
    // directly during play.
    int action = getGameAction(keyCode);
    if (state == 0) {
      /* ==== 状态0：开始界面 ==== */
      if (menuOpen) {
        // On the start screen keys do something only while the popup is open; otherwise only soft
        // keys and star act.
        if (action == UP) {
          /* 上箭头：向上移动菜单选中项 */
          if (menuIndex > 0) {
            --menuIndex;
            updateMenuSoftKey();
            repaintNow();
          }
        } else if (action == DOWN) {
          /* 下箭头：向下移动菜单选中项 */
          if (menuIndex < 5) {
            // The bound of 5 matches the six rows of the start-screen popup.
            ++menuIndex;
            updateMenuSoftKey();
            repaintNow();
          }
        } else if (action == FIRE) {
          /* 中间键：选择当前菜单项 */
          if (leftItem != null) {
            // FIRE runs whatever the left soft key currently shows, which updateMenuSoftKey keeps
            // in step with the highlighted row.
            handleMenuItem(leftItem);
          }
        } else if ((action == LEFT || action == RIGHT) && menuOpen) {
          /* 左/右箭头：关闭菜单 */
          menuOpen = false;
          setLeftItem(menuItem);
          needsRedraw = true;
          repaintNow();
        }
      }
    } else if (state == 1) {
      /* ==== 状态1：游戏进行中 ==== */
      if (menuOpen) {
        if (action == UP) {
          /* 上箭头：向上移动游戏菜单选项 */
          if (menuIndex > 0) {
            --menuIndex;
            updateGameSoftKey();
            repaintNow();
          }
        } else if (action == DOWN) {
          /* 下箭头：向下移动游戏菜单选项 */
          if (menuIndex < 3) {
            // The bound of 3 matches the four rows of the in-game popup.
            ++menuIndex;
            updateGameSoftKey();
            repaintNow();
          }
        } else if (action == RIGHT || action == LEFT) {
          /* 左/右箭头：关闭菜单 */
          if (menuOpen) {
            menuOpen = false;
            setLeftItem(menuItem);
            needsRedraw = true;
            repaintNow();
          }
        } else if (action == FIRE) {
          /* 中间键：选择游戏菜单的当前项 */
          if (leftItem != null) {
            handleMenuItem(leftItem);
          }
        }
      } else {
        /* 非菜单状态下处理方向键控制小鸟移动 */
        if (action == UP || keyCode == KEY_NUM2) {
          // Only a flag is set; the game thread applies it on its next tick, so several presses of
          // one direction between ticks count as one step.
          upPressed = true;
        } else if (action == DOWN || keyCode == KEY_NUM8) {
          downPressed = true;
        } else if (action == LEFT || keyCode == KEY_NUM4) {
          leftPressed = true;
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
          rightPressed = true;
        }
      }
    }
  }

  /**
   * 根据 level 编号构造关卡地图和对象（钻石、金子、小鸟、鬼、门）。
   */
  public void loadLevel() {
    // Used for every new level, retry, death and level change. It resets input, grid, actors and
    // the door, places each level's fixed layout, then fills the rest of the inner area with
    // random dirt.
    int i;

    // Input left pending from the previous layout is dropped.
    rightPressed = false;
    leftPressed = false;
    upPressed = false;
    downPressed = false;

    // A new array starts all zero, and no layout writes the border ring, so it stays empty for
    // ghosts.
    grid = new byte[gridRows][gridCols];
    // A new actors array drops every old item and ghost; playerIndex is set again below.
    actors = new CyclicCounter[16];
    opening = false;

    // Items, the bird and ghosts are appended in order from 0; the last argument matches the frame
    // count drawn for that kind: 4 for gems and gold, 3 for the bird, 2 for ghosts.
    int itemIndex = 0;  // actors 数组索引
    // Level 1 has five gems and one gold, with the door in the bottom-right corner at (14,14).
    if (level == 1) {
      for (i = 5; i < 9; ++i) {
        grid[i][1] = 5;
      }
      for (i = 5; i < 10; ++i) {
        if (i == 6) {
          grid[i][2] = 3;       // 钻石
          actors[itemIndex++] = new CyclicCounter(i, 2, 3, 4);
        } else {
          grid[i][2] = 5;       // 石块
        }
      }
      grid[4][3] = grid[5][3] = grid[7][3] = grid[10][3] = 5;
      grid[9][3] = 3;
      actors[itemIndex++] = new CyclicCounter(9, 3, 3, 4);
      grid[4][4] = 5;
      grid[4][6] = 10;
      // playerIndex is the slot the bird takes next, so each level must place its bird after the
      // items listed before it.
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(4, 6, 10, 3); // 小鸟
      nowLeft = 4;
      nowTop = 6;
      grid[4][7] = 3;
      actors[itemIndex++] = new CyclicCounter(4, 7, 3, 4); // 钻石
      grid[5][7] = grid[9][7] = grid[11][7] = 5;
      grid[4][8] = grid[5][8] = grid[8][8] = grid[9][8] = grid[11][8] = 5;
      grid[10][8] = 3;
      actors[itemIndex++] = new CyclicCounter(10, 8, 3, 4); // 钻石
      grid[4][9] = grid[8][9] = grid[9][9] = grid[10][9] = grid[11][9] = 5;
      grid[5][9] = 4;
      actors[itemIndex++] = new CyclicCounter(5, 9, 4, 4); // 金子
      grid[7][9] = 3;
      actors[itemIndex++] = new CyclicCounter(7, 9, 3, 4); // 钻石
      for (i = 4; i < 11; ++i) grid[i][10] = 5;
      for (i = 5; i < 10; ++i) grid[i][11] = 5;
      grid[14][14] = 7; // 门
      // The ghost starts on the left border column and roams the empty ring from there.
      actors[itemIndex++] = new CyclicCounter(0, 7, 8, 2); // 鬼
    } else if (level == 2) {
      grid[5][2] = grid[11][2] = grid[12][2] = 5;
      grid[4][3] = grid[5][3] = grid[6][3] = 5;
      grid[10][3] = 5;
      grid[11][3] = 3;
      grid[12][3] = grid[13][3] = 5;
      actors[itemIndex++] = new CyclicCounter(11, 3, 3, 4); // 钻石
      grid[4][4] = 5;
      grid[5][4] = 4;
      grid[6][4] = grid[7][4] = 5;
      actors[itemIndex++] = new CyclicCounter(5, 4, 4, 4); // 金子
      for (i = 9; i < 15; ++i)
        grid[i][4] = 5;
      grid[3][5] = 5;
      grid[4][5] = 3;
      actors[itemIndex++] = new CyclicCounter(4, 5, 3, 4); // 钻石
      for (i = 5; i < 9; ++i)
        grid[i][5] = 5;
      grid[14][6] = 5;
      grid[10][7] = 5;
      grid[13][7] = 5;
      grid[14][7] = 7; // 门
      grid[7][7] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(7, 7, 10, 3); // 小鸟
      nowLeft = 7;
      nowTop = 7;
      grid[9][8] = 5;
      grid[10][8] = 5;
      for (i = 12; i < 15; ++i)
        grid[i][8] = 5;
      grid[8][9] = grid[9][9] = grid[11][9] = 5;
      grid[10][9] = 3;
      actors[itemIndex++] = new CyclicCounter(10, 9, 3, 4); // 钻石
      grid[3][10] = grid[4][10] = 5;
      for (i = 7; i < 13; ++i)
        grid[i][10] = 5;
      grid[11][10] = 3;
      actors[itemIndex++] = new CyclicCounter(11, 10, 3, 4); // 钻石
      grid[2][11] = grid[4][11] = grid[5][11] = 5;
      grid[3][11] = 3;
      actors[itemIndex++] = new CyclicCounter(3, 11, 3, 4); // 钻石
      for (i = 1; i < 6; ++i)
        grid[i][12] = 5;
      grid[8][12] = 3;
      actors[itemIndex++] = new CyclicCounter(8, 12, 3, 4); // 钻石
      for (i = 7; i < 10; ++i)
        grid[i][13] = 5;
    } else if (level == 3) {
      grid[3][1] = 3;
      grid[4][1] = grid[5][1] = 5;
      actors[itemIndex++] = new CyclicCounter(3, 1, 3, 4); // 钻石
      grid[4][2] = grid[5][2] = 5;
      grid[10][3] = 3;
      grid[11][3] = grid[12][3] = 5;
      actors[itemIndex++] = new CyclicCounter(10, 3, 3, 4); // 钻石
      grid[14][4] = 3;
      actors[itemIndex++] = new CyclicCounter(14, 4, 3, 4); // 钻石
      grid[4][5] = grid[5][5] = 5;
      grid[4][6] = grid[5][6] = 5;
      grid[7][7] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(7, 7, 10, 3); // 小鸟
      nowLeft = 7;
      nowTop = 7;
      grid[1][8] = 3;
      actors[itemIndex++] = new CyclicCounter(1, 8, 3, 4); // 钻石
      grid[8][8] = 7; // 门
      grid[9][9] = grid[10][9] = grid[11][9] = 5;
      grid[9][10] = grid[10][10] = grid[11][10] = 5;
      grid[2][10] = grid[3][10] = grid[4][10] = 5;
      grid[2][11] = grid[3][11] = grid[4][11] = 5;
      grid[3][12] = 3;
      actors[itemIndex++] = new CyclicCounter(3, 12, 3, 4); // 钻石
      grid[13][13] = 3;
      actors[itemIndex++] = new CyclicCounter(13, 13, 3, 4); // 钻石
      grid[8][14] = 4;
      // Both ghosts are placed using the bird's start cell, which puts them at (7,15) and (15,7)
      // on the border.
      actors[itemIndex++] = new CyclicCounter(nowLeft, 15, 8, 2); // 鬼
      actors[itemIndex++] = new CyclicCounter(15, nowTop, 8, 2); // 鬼
    }
    else if (level == 4) {
      grid[7][1] = grid[8][1] = 5;
      grid[9][1] = 3;
      actors[itemIndex++] = new CyclicCounter(9, 1, 3, 4); // 钻石
      grid[5][2] = grid[6][2] = 5;
      grid[4][3] = 5;
      grid[10][3] = grid[11][3] = grid[12][3] = 5;
      grid[1][4] = 3;
      actors[itemIndex++] = new CyclicCounter(1, 4, 3, 4); // 钻石
      grid[4][4] = 5;
      grid[9][4] = grid[13][4] = 5;
      grid[1][5] = grid[4][5] = grid[14][5] = 5;
      grid[1][6] = 5;
      grid[14][6] = 3;
      actors[itemIndex++] = new CyclicCounter(14, 6, 3, 4); // 钻石
      grid[1][7] = 5;
      grid[2][8] = 5;
      grid[7][8] = 7; // 门
      grid[8][8] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(8, 8, 10, 3); // 小鸟
      nowLeft = 8;
      nowTop = 8;
      grid[12][8] = 5;
      grid[3][9] = grid[13][9] = 5;
      grid[13][10] = grid[14][10] = 5;
      grid[1][11] = 3;
      actors[itemIndex++] = new CyclicCounter(1, 11, 3, 4); // 钻石
      grid[2][11] = grid[3][11] = 5;
      grid[11][11] = 5;
      grid[14][11] = 3;
      actors[itemIndex++] = new CyclicCounter(14, 11, 3, 4); // 钻石
      grid[11][12] = 5;
      grid[9][13] = grid[10][13] = 5;
      grid[4][14] = 3;
      actors[itemIndex++] = new CyclicCounter(4, 14, 3, 4); // 钻石
      grid[5][14] = grid[6][14] = grid[7][14] = 5;
      // One ghost starts on the top border and one on the bottom border, in the bird's column.
      actors[itemIndex++] = new CyclicCounter(7, 0, 8, 2); // 鬼
      actors[itemIndex++] = new CyclicCounter(nowLeft, 15, 8, 2); // 鬼
    }
    else if (level == 5) {
      for (i = 5; i < 11; ++i) {
        grid[i][1] = 5;
      }
      for (i = 4; i < 12; ++i) {
        grid[i][2] = 5;
      }
      // This gold is placed in the grid only, with no actor added for it.
      grid[7][2] = 4;
      grid[8][2] = 3;
      actors[itemIndex++] = new CyclicCounter(8, 2, 3, 4); // 钻石
      grid[3][3] = grid[12][3] = 3;
      actors[itemIndex++] = new CyclicCounter(3, 3, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(12, 3, 3, 4); // 钻石
      for (i = 4; i < 12; ++i) {
        grid[i][3] = 5;
      }
      grid[3][4] = grid[12][4] = 3;
      actors[itemIndex++] = new CyclicCounter(3, 4, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(12, 4, 3, 4); // 钻石
      for (i = 4; i < 12; ++i) {
        grid[i][4] = 5;
      }

      grid[7][6] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(7, 6, 10, 3); // 小鸟
      nowLeft = 7;
      nowTop = 6;

      // Fixed rock walls form a box from x = 4 to 11 and y = 8 to 13, and rock cannot be pushed.
      for (i = 8; i < 13; ++i) {
        grid[4][i] = grid[11][i] = 6;
      }
      for (i = 4; i < 12; ++i) {
        grid[i][13] = 6;
      }
      // One gap in the bottom wall at (8,13) is the only open cell in the rock box.
      grid[8][13] = 0;

      grid[7][12] = grid[8][12] = grid[9][12] = 3;
      actors[itemIndex++] = new CyclicCounter(7, 12, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(8, 12, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(9, 12, 3, 4); // 钻石
      // The door sits inside the rock box, above the row of three gems.
      grid[8][11] = 7; // 门
      // Both ghosts start inside the box, in the area cleared after the dirt fill below.
      actors[itemIndex++] = new CyclicCounter(7, 9, 8, 2); // 鬼
      actors[itemIndex++] = new CyclicCounter(8, 10, 8, 2); // 鬼
    }
    else if (level == 6) {
      // Level 6 has no ghosts; boulders alternate by column and rows are offset, making a
      // checkerboard the bird has to dig through.
      for (i = 2; i < 15; i += 2) {
        grid[i][1] = 5;
      }
      grid[1][2] = 5;
      grid[2][2] = 7; // 门
      grid[3][2] = 5;
      grid[4][2] = 6;
      grid[5][2] = 5;
      grid[6][2] = 3;
      actors[itemIndex++] = new CyclicCounter(6, 2, 3, 4); // 钻石
      grid[7][2] = 5;
      grid[8][2] = 6;
      grid[9][2] = 5;
      grid[10][2] = 3;
      actors[itemIndex++] = new CyclicCounter(10, 2, 3, 4); // 钻石
      grid[11][2] = 5;
      grid[12][2] = 6;
      grid[13][2] = 5;
      grid[14][2] = 4;
      actors[itemIndex++] = new CyclicCounter(14, 2, 4, 4); // 金子
      for (i = 2; i < 15; i += 2) {
        grid[i][3] = 5;
      }
      grid[9][3] = 6;
      for (i = 1; i < 15; i += 2) {
        grid[i][4] = 5;
      }
      for (i = 2; i < 15; i += 2) {
        grid[i][5] = 5;
      }
      grid[9][5] = 3;
      actors[itemIndex++] = new CyclicCounter(9, 5, 3, 4); // 钻石
      for (i = 1; i < 15; i += 2) {
        grid[i][6] = 5;
      }
      grid[6][8] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(6, 8, 10, 3); // 小鸟
      nowLeft = 6;
      nowTop = 8;
      grid[2][9] = grid[4][9] = grid[8][9] = grid[12][9] = 5;
      for (i = 1; i < 15; i += 2) {
        grid[i][10] = 5;
      }
      grid[10][10] = 3;
      actors[itemIndex++] = new CyclicCounter(10, 10, 3, 4); // 钻石
      grid[1][11] = 3;
      actors[itemIndex++] = new CyclicCounter(1, 11, 3, 4); // 钻石
      grid[13][11] = 3;
      actors[itemIndex++] = new CyclicCounter(13, 11, 3, 4); // 钻石
      grid[14][11] = 5;
      grid[4][11] = 5;
      for (i = 1; i < 15; i += 2) {
        grid[i][12] = 5;
      }
      grid[4][12] = 3;
      actors[itemIndex++] = new CyclicCounter(4, 12, 3, 4); // 钻石
      grid[2][13] = grid[4][13] = grid[8][13] = grid[12][13] = 5;
      for (i = 1; i < 15; i += 2) {
        grid[i][14] = 5;
      }
      grid[9][14] = 0;
      grid[8][14] = 3;
      actors[itemIndex++] = new CyclicCounter(8, 14, 3, 4); // 钻石
    }
    else if (level == 7) {
      // Level 7 has no ghosts, and its door is near the top at (6,1).
      grid[1][1] = 5;
      grid[6][1] = 7; // 门
      grid[14][1] = 5;
      grid[2][2] = grid[13][2] = 5;
      grid[3][3] = grid[12][3] = 5;
      grid[2][3] = 3;
      actors[itemIndex++] = new CyclicCounter(2, 3, 3, 4); // 钻石
      for (i = 1; i < 15; i += 2) {
        grid[i][4] = grid[i][5] = 5;
      }
      grid[2][4] = grid[2][5] = 3;
      actors[itemIndex++] = new CyclicCounter(2, 4, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(2, 5, 3, 4); // 钻石
      grid[14][4] = grid[14][5] = 3;
      actors[itemIndex++] = new CyclicCounter(14, 4, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(14, 5, 3, 4); // 钻石
      grid[4][6] = 5;
      grid[6][6] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(6, 6, 10, 3); // 小鸟
      nowLeft = 6;
      nowTop = 6;
      grid[3][7] = 5;
      grid[2][8] = 5;
      for (i = 2; i < 14; ++i)
        grid[i][9] = 5;
      grid[11][10] = 3;
      actors[itemIndex++] = new CyclicCounter(11, 10, 3, 4); // 钻石
      grid[12][10] = 5;
      grid[5][11] = grid[11][11] = 5;
      grid[2][12] = grid[6][12] = grid[10][12] = 5;
      grid[1][13] = grid[7][13] = grid[9][13] = 5;
      grid[8][13] = 3;
      actors[itemIndex++] = new CyclicCounter(8, 13, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(5, 14, 3, 4); // 钻石
      grid[5][14] = 3;
      grid[8][14] = 5;
    }
    else if (level == 8) {
      // Level 8 crosses a full column (x = 7) and a full row (y = 7) of boulders, with gems near
      // the four ends and the door at the top of the column.
      grid[6][1] = grid[8][1] = 3;
      actors[itemIndex++] = new CyclicCounter(6, 1, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(8, 1, 3, 4); // 钻石
      grid[7][1] = 7; // 门
      for (i = 2; i < 15; i++) {
        grid[7][i] = 5;
      }
      for (i = 1; i < 15; i++) {
        grid[i][7] = 5;
      }
      grid[6][14] = grid[8][14] = 3;
      actors[itemIndex++] = new CyclicCounter(6, 14, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(8, 14, 3, 4); // 钻石
      grid[1][6] = grid[1][8] = 3;
      grid[14][6] = grid[14][8] = 3;
      grid[7][7] = 10;
      actors[itemIndex++] = new CyclicCounter(1, 6, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(1, 8, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(14, 6, 3, 4); // 钻石
      actors[itemIndex++] = new CyclicCounter(14, 8, 3, 4); // 钻石
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(7, 7, 10, 3); // 小鸟
      nowLeft = 7;
      nowTop = 7;
      // The four cells around the bird are cleared after the cross is laid, so the bird starts
      // with room to move.
      grid[6][7] = grid[8][7] = 0;
      grid[7][6] = grid[7][8] = 0;
      actors[itemIndex++] = new CyclicCounter(0, 7, 8, 2); // 鬼
      actors[itemIndex++] = new CyclicCounter(15, 9, 8, 2); // 鬼
    }
    else if (level == 9) {
      // Level 9 fills rows 1 and 2 with alternating boulders and gems, six gems in total, and puts
      // four ghosts against a bird that starts next to the door.
      grid[1][1] = 4;
      for (i = 2; i < 15; i += 2) {
        grid[i][1] = 5;
      }
      for (i = 3; i < 15; i += 2) {
        grid[i][1] = 3;
        actors[itemIndex++] = new CyclicCounter(i, 1, 3, 4); // 钻石
      }
      for (i = 1; i < 15; i += 2) {
        grid[i][2] = 5;
      }
      grid[7][7] = 7; // 门
      grid[6][7] = 10;
      playerIndex = itemIndex;
      actors[itemIndex++] = new CyclicCounter(6, 7, 10, 3); // 小鸟
      nowLeft = 6;
      nowTop = 7;
      actors[itemIndex++] = new CyclicCounter(0, 7, 8, 2); // 鬼
      actors[itemIndex++] = new CyclicCounter(7, 0, 8, 2); // 鬼
      actors[itemIndex++] = new CyclicCounter(15, 9, 8, 2); // 鬼
      // The last two ghosts start on the same border cell and separate only through their random
      // turns.
      actors[itemIndex++] = new CyclicCounter(15, 9, 8, 2); // 鬼
    }

    /* 边框内其余空格随机填充泥土 */
    for (int x = 1; x < gridRows - 1; ++x) {
      // Only the inner 14x14 area is filled; cells a layout already set keep their value.
      for (int y = 1; y < gridCols - 1; ++y) {
        if (grid[x][y] == 0) {
          // Adds 1 so that the value is a dirt code (1 or 2), which paint turns into a dirtImages
          // index by subtracting 1.
          grid[x][y] = (byte) (1 + RandomUtil.nextIndex(2));
        }
      }
    }

    /* 第5关：清出中间的空地 */
    if (level == 5) {
      // Runs after the dirt fill so it overrides it, opening the space inside level 5's rock box
      // where the ghosts start.
      for (i = 5; i < 11; ++i) {
        for (int j = 8; j < 11; ++j) {
          grid[i][j] = 0;
        }
        // Row 11 is cleared except at x = 8, which keeps the door; the second test clears cells
        // the first has already cleared.
        if (i != 8) {
          grid[i][11] = 0;
        }
        if (i < 7 || i > 9) {
          grid[i][11] = 0;
        }
      }
      // Opens the cells beside the gem row so the gems can be reached from inside the box.
      grid[10][12] = 0;
      grid[5][12] = grid[6][12] = 0;
    }
  }

  /**
   * Builds the help text in one buffer from contact lines, controls, the game's goal and key
   * bindings, then hands the whole text to the application's message display.
   */
  public void showHelpText() {
    StringBuffer buf = new StringBuffer();
    buf.append("\u5ba2\u670d\u7535\u8bdd\uff1a\n");
    buf.append("000-00000000\n");
    buf.append("\u5ba2\u670dE-mail\uff1a\n");
    buf.append("service@game.example\n\n");
    buf.append("\u7528\u4e0a/\u4e0b\u7bad\u5934\u952e\u6eda\u5c4f\u3002\n");
    buf.append("*\u952e\uff1a\u58f0\u97f3\u5f00\u5173\u3002\n");
    buf.append("\u672c\u6e38\u620f\u4e3a\u5355\u673a\u6e38\u620f\u3002\n");
    buf.append("\u6e38\u620f\u7684\u76ee\u7684\u662f\u7528\u4e0a/\u4e0b/\u5de6");
    buf.append("/\u53f3\u7bad\u5934\u952e\u63a7\u5236\u5c0f\u9e1f\u6316\u5f00");
    buf.append("\u6ce5\u571f\uff0c\u632a\u8d70\u5ca9\u77f3\uff0c\u5c06\u94bb\u77f3");
    buf.append("\u548c\u9ec4\u91d1\u53d6\u51fa\uff1b\u540c\u65f6\u8981\u8eb2\u907f");
    buf.append("\u5c0f\u9b3c\uff0c\u4ee5\u53ca\u9632\u6b62\u88ab\u843d\u4e0b\u7684");
    buf.append("\u5ca9\u77f3\u7838\u6b7b\u3002\u5f53\u5c0f\u9e1f\u53d6\u5b8c\u6240");
    buf.append("\u6709\u7684\u94bb\u77f3\u540e\uff0c\u901a\u5f80\u4e0b\u4e00\u5173");
    buf.append("\u7684\u5927\u95e8\u5c31\u4f1a\u88ab\u6253\u5f00\uff0c\u4e4b\u540e");
    buf.append("\u53ea\u8981\u5c0f\u9e1f\u8fbe\u5230\u8fd9\u4e2a\u5927\u95e8\uff0c");
    buf.append("\u5c31\u53ef\u4ee5\u8fdb\u5165\u4e0b\u4e00\u5173\u3002\n\n");
    buf.append("\u4e0a\u7bad\u5934\u952e\uff1a\u5411\u4e0a\n");
    buf.append("\u5de6\u7bad\u5934\u952e\uff1a\u5411\u5de6\n");
    buf.append("\u53f3\u7bad\u5934\u952e\uff1a\u5411\u53f3\n");
    buf.append("\u4e0b\u7bad\u5934\u952e\uff1a\u5411\u4e0b\n");
    buf.append("2\u952e\uff1a\u5411\u4e0a\n");
    buf.append("4\u952e\uff1a\u5411\u5de6\n");
    buf.append("6\u952e\uff1a\u5411\u53f3\n");
    buf.append("8\u952e\uff1a\u5411\u4e0b\n\n");
    buf.append("\u672c\u6e38\u620f\u5171\u67099\u5173\u3002\n");
    buf.append("\u6ce8\u610f\uff1a\u5bf9\u5b64\u7acb\u7684\u5355\u4e2a\u5ca9\u77f3");
    buf.append("\uff0c\u5c0f\u9e1f\u53ef\u4ee5\u8e22\u52a8\u5b83\u3002\n");
    // The text is shown by the application object, outside this canvas, so no repaint is needed
    // here.
    game.showMessage(buf.toString());
  }
}
