package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 输入屏幕抽象类
 */
public abstract class InputScreen {

  private static int pressedFlags = 0;
  private static Vector pressedKeys = new Vector();

  /**
   * 构造函数
   */
  public InputScreen() {
      // The screen size is copied into GameData whenever any screen is constructed.
      GameData.viewWidth = GameData.screenWidth;
      GameData.viewHeight = GameData.screenHeight;
  }

  /**
   * 渲染
   * @param g Graphics
   */
  public final void render(Graphics g) {
      this.paintContent(g);
  }

  /**
   * 内容绘制
   * @param graphics Graphics
   */
  public abstract void paintContent(Graphics graphics);

  /**
   * 将按键代码转换为对应位掩码
   * @param keyCode 按键代码
   * @return 对应的位掩码
   */
  private static int keyToFlag(int keyCode) {
      // Digits 0 to 9 map to bits 0 to 9, '*' to bit 10, '#' to bit 11, codes -1 to -5 to bits
      // 12 to 16, -7 to bit 17 and -6 to bit 18. For example, '5' gives 32. Every other code
      // shares bit 19.
      switch(keyCode) {
          case -7:
              return 131072;
          case -6:
              return 262144;
          case -5:
              return 65536;
          case -4:
              return 32768;
          case -3:
              return 16384;
          case -2:
              return 8192;
          case -1:
              return 4096;
          case Canvas.KEY_POUND:
              return 2048;
          case Canvas.KEY_STAR:
              return 1024;
          case Canvas.KEY_NUM0:
              return 1;
          case Canvas.KEY_NUM1:
              return 2;
          case Canvas.KEY_NUM2:
              return 4;
          case Canvas.KEY_NUM3:
              return 8;
          case Canvas.KEY_NUM4:
              return 16;
          case Canvas.KEY_NUM5:
              return 32;
          case Canvas.KEY_NUM6:
              return 64;
          case Canvas.KEY_NUM7:
              return 128;
          case Canvas.KEY_NUM8:
              return 256;
          case Canvas.KEY_NUM9:
              return 512;
          default:
              return 524288;
      }
  }


  public synchronized void pressKey(int keyCode) {
      // While captureKeys is set, the key goes to capturedKey and is not recorded as pressed.
      if (GameData.captureKeys) {
          GameData.capturedKey = keyCode;
      } else {
          Integer key = new Integer(keyCode);
          // Each code is held once, in order of first press.
          if (!pressedKeys.contains(key)) {
              pressedKeys.addElement(key);
          }

          GameData.keyCode = keyCode;
          pressedFlags |= keyToFlag(keyCode);
      }
  }


  public final synchronized void releaseKey(int keyCode) {
      // Because unknown codes share bit 19, releasing one clears it for all of them.
      pressedFlags &= (keyToFlag(keyCode) ^ -1);
      pressedKeys.removeElement(new Integer(keyCode));
      if (!pressedKeys.isEmpty()) {
          // keyCode falls back to the most recently pressed key still held.
          GameData.keyCode = ((Integer)pressedKeys.lastElement()).intValue();
      } else {
          clearPressed();
      }
  }

  /**
   * 清空按下的键列表和键码
   */
  public static void clearPressed() {
      pressedKeys.removeAllElements();
      GameData.keyCode = 0;
  }

  /**
   * 处理事件
   * @param host GameHost
   */
  public abstract void setHost(GameHost host);

  /**
   * 显示时触发
   */
  public abstract void onShow();

  /**
   * 隐藏时触发
   */
  public abstract void onHide();

  /**
   * 更新游戏逻辑
   */
  public abstract void update();
}
