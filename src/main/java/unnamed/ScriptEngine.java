/*
 * Runs the game's compiled event scripts, one command at a time, and keeps every running script in
 * one shared list. loadScript reads a binary ".sc" file into a ScriptContext and caches it by file
 * name. That context holds command codes with their string and int arguments, labels, globals and
 * the script's own variables. startScript registers a context and runs its first step at once, and
 * runAll then gives each registered script one step per call. Each step first checks the wait
 * conditions (an open dialog, message or banner, moving curtains, a blocking image, a moving
 * target, camera scrolling) and returns early while any holds; otherwise it runs the command at
 * the script's position and advances it. A jump stores its target minus one, because the position
 * is always incremented after the command.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * One engine serves a GameScreen; the script list and cache are static, while the call stack,
 * blocking target and pending image are per instance, so every script stepped by this engine
 * shares them. Argument counts per command come from the stringCounts and intCounts tables of
 * ScriptCommands.
 */
public final class ScriptEngine implements ScriptCommands
{
  /** 脚本容器 */
  public static Vector scripts = new Vector();
  /** 局部变量容器 */
  private Stack stack = new Stack();

  /** 已载入脚本的缓存 */
  private static Hashtable cache = new Hashtable();
  /** 代表者，Character */
  private Character target;
  /** 连续的显示图片 */
  private AnimatedSprite pendingImage;
  private GameScreen screen;
  /**
   * The most recently constructed engine; the static startScript steps scripts through it, so an
   * engine must be built before any script is started.
   */
  private static ScriptEngine instance;

  /**
   * initVariables runs on every construction but only adds missing globals, so values already
   * stored survive a new engine.
   */
  public ScriptEngine(GameScreen screen)
  {
    this.screen = screen;
    initVariables();
    instance = this;
  }

  /** initVariables: 初始化全局变量 */
  public static void initVariables()
  {

    // 所有事件类型
    for (int i = 0; i < EventTypes.EVENT_KEYS.length; i++)
    {
      Stat v;
      // findGlobal returns the existing Stat when there is one; only names with no global get a
      // new Stat of 0, so calling this again keeps earlier progress.
      if ((v = GameUtil.findGlobal(EventTypes.EVENT_KEYS[i])) == null)
      {
        v = new Stat(EventTypes.EVENT_KEYS[i], 0);
        GameData.globals.put(EventTypes.EVENT_KEYS[i], v);
      }
    }

    // 所有技能类型
    for (int i = 0; i < StatusNames.names.length; i++)
    {
      Stat v;
      // Status names are registered the same way, so scripts can read them as globals before any
      // script file defines them.
      if ((v = GameUtil.findGlobal(StatusNames.names[i])) == null)
      {
        v = new Stat(StatusNames.names[i], 0);
        GameData.globals.put(StatusNames.names[i], v);
      }
    }
  }

  /** startScript: 开始执行脚本 */
  public static void startScript(ScriptContext script)
  {
    // A context already in the list is ignored, so a second start neither resets its position nor
    // adds it twice.
    if (!scripts.contains(script))
    {
      script.running = true;
      // enterMain runs before the first step, so the step starts from wherever enterMain leaves
      // the context.
      script.enterMain();
      scripts.addElement(script);
      // The first command runs immediately rather than on the next runAll.
      instance.executeStep(script);
      // If that first step already stopped the script (for example a parallel script that ran
      // through to its end), the game is not marked busy; the context stays in the list until its
      // next step removes it.
      GameData.scriptsIdle = !script.running;
    }
  }

  /** clearCache: 清空缓存容器 */
  public static void clearCache()
  {
    // Later loads read their files again; contexts already returned keep working.
    cache.clear();
  }

  /**
   * loadScript: 载入脚本文件
   *
   * @param filename 文件路径
   * @param owner 代表者
   *
   * @return 脚本
   */
  public static ScriptContext loadScript(String filename, Character owner, boolean parallel)
  {
    ScriptContext script = null;
    // The suffix is added only when missing, so "intro" and "intro.sc" name the same file and
    // cache key.
    if (!filename.endsWith(".sc"))
    {
      filename = new StringBuffer(String.valueOf(filename)).append(".sc").toString();
    }
    // The key carries the ".sc" suffix, so "a" and "a.sc" share one entry. A cached script is
    // returned as is, ignoring owner and parallel.
    if (cache.containsKey(filename))
    {
      // This is the same stored object, not a copy, so any state it holds is shared by everyone
      // who loads that name.
      return (ScriptContext) cache.get(filename);
    }

    short count;
    DataInputStream in = null;
    try
    {
      // The context is created before any read, so even a failed read returns an object rather
      // than null.
      script = new ScriptContext(owner);
      // 是否是并行脚本
      script.parallel = parallel;

      in = GameUtil.openResource(filename);
      // 写入code
      script.commandCount = count = in.readShort();
      // The three arrays are parallel: entry i of code, args and strings all describe command i.
      script.code = new short[count];
      script.args = new int[count][];
      script.strings = new String[count][];
      for (int i = 0; i < count; i++)
      {
        int index = i;
        // The command code indexes both count tables, so it must be below their length.
        int command = script.code[index] = in.readShort();
        // Per command, stringCounts gives the string count and intCounts the int count. A -1
        // entry means the count follows in the file as an int, string count first.
        int stringCount = ScriptCommands.stringCounts[command];
        int intCount = ScriptCommands.intCounts[command];
        if (stringCount == -1)
        {
          // For example, a command whose stringCounts entry is -1 and whose intCounts entry is 2
          // reads an int N here, then N UTF strings and 2 ints.
          stringCount = in.readInt();
        }
        script.strings[index] = new String[stringCount];
        if (intCount == -1)
        {
          intCount = in.readInt();
        }
        script.args[index] = new int[intCount];
        // readScriptArgs fills the two arrays sized just above, in that order.
        readScriptArgs(script, index, in);
      }

      // After the commands come labels (UTF name, byte type, short position), then globals, then
      // the script's own variables.
      count = in.readShort();
      for (int i = 0; i < count; i++)
      {
        String name = in.readUTF();
        byte type = in.readByte();
        short position = in.readShort();
        // Labels are keyed by name, so a repeated name replaces the earlier label.
        script.labels.put(name, new Label(name, type, position));
      }
      count = in.readShort();
      Stat v;
      for (int i = 0; i < count; i++)
      {
        String name = in.readUTF();
        int value = in.readInt();
        v = new Stat(name, value);
        // A global from the file replaces any global of the same name, resetting its value
        // whenever the file is actually read (not when served from the cache); the same Stat
        // object is also kept in the context's list.
        GameData.globals.put(name, v);
        script.variables.addElement(v);
      }
      count = in.readShort();
      for (int i = 0; i < count; i++)
      {
        // These variables live only in the context, not in GameData.globals.
        script.variables.addElement(new Stat(in.readUTF(), in.readInt()));
      }

      in.close();
      // Only a fully read script reaches the cache.
      cache.put(filename, script);
    }
    catch (IOException e)
    {
      // On a read error the context is returned partly filled and uncached, so the next load of
      // that name reads the file again.
      try
      {
        in.close();
      }
      catch (IOException e2)
      {
      }
    }

    return script;
  }

  /** 读入一条指令的字符串参数和整数参数 */
  private static void readScriptArgs(ScriptContext s, int i,
      DataInputStream dataIn) throws IOException
  {
    // All UTF strings of a command come before its ints in the file.
    for (int j = 0; j < s.strings[i].length; j++)
    {
      s.strings[i][j] = dataIn.readUTF();
    }
    for (int j = 0; j < s.args[i].length; j++)
    {
      s.args[i][j] = dataIn.readInt();
    }
  }

  /** runAll: 运行本帧的所有脚本 */
  public final void runAll()
  {
    // Starts as idle; any step of a running script without nonBlocking sets it false, so it stays
    // true only if every listed script was finished or non-blocking.
    GameData.scriptsIdle = true;
    // The size is read on every pass because finished scripts leave the list during the loop.
    for (int i = 0; i < scripts.size(); i++)
    {
      ScriptContext s = (ScriptContext) scripts.elementAt(i);
      executeStep(s);
      // A finished script leaves the list, and the next one moves into its place.
      if (!scripts.contains(s))
      {
        // For example, with [A, B], removing A at index 0 sets i to -1, and the increment brings
        // it back to 0 so B still runs this pass.
        i--;
      }
    }
  }

  /** executeStep: 运行脚本 */
  private void executeStep(ScriptContext s)
  {
    // A script that stops is removed on its next call, one step after running turned false;
    // clearing its variables list does not remove Stats from GameData.globals.
    if (!s.running)
    {// 脚本执行完毕
      scripts.removeElement(s);
      s.variables.removeAllElements();
      return;
    }

    // Non-blocking scripts never mark the game busy.
    if (!s.nonBlocking)
    {
      GameData.scriptsIdle = false;
    }

    // With commandCount 5 the script stops once position reaches 4, so the entry at index 4 is
    // never run.
    if (s.position >= s.commandCount - 1)
    {// 脚本执行完毕
      s.running = false;
      return;
    }
    s.running = true;

    if (s.paused)
    {// 脚本运行暂停中
      // Each waiting step takes 50 off the time. With 100 the next steps see 50 and 0 and keep
      // waiting; the third sees -50, clears the pause and runs the following command in that same
      // step.
      s.pauseTime -= 50;
      if (s.pauseTime < 0)
      {
        s.paused = false;
      }
      else
      {
        return;
      }
    }

    // skipWaits (set by command 49) bypasses every check below, including the scroll step, so a
    // pending scroll only advances when a waiting script is stepped.
    if (!s.skipWaits)
    {
      // Commands 9, 15 and 11 set these flags; a waiting script runs nothing until they are false
      // again.
      if (GameData.dialogShowing ||  // 对话栏启动
          GameData.messageShowing ||  // 显示文字
          GameData.bannerShowing) //  显示闪现标题栏
      {
        return;
      }
      // After command 72 sets the curtain targets, commands wait until the curtains reach them.
      if (screen.curtainLeftTarget != screen.curtainLeft ||
          screen.curtainTopTarget != screen.curtainTop ||
          screen.curtainRightTarget != screen.curtainRight ||
          screen.curtainBottomTarget != screen.curtainBottom)
      {
        return; // 等待画面坐标到位
      }
      // An image that command 38 or 59 waits for blocks later commands until it finishes.
      if (pendingImage != null) // 连续换图
      {
        // pendingImage belongs to the engine, so one script's blocking image stalls every waiting
        // script until it finishes.
        if (pendingImage.isFinished())
        {
          pendingImage = null;
        }
        else
        {
          return;
        }
      }

      // pendingX and pendingY hold the remaining move offset, set by commands 6 and 8, so the
      // script waits until both reach zero and the object has no path left (command 46).
      if (target != null && // 等待角色移动完成
          (target.pendingX != 0 || target.pendingY != 0 || target.hasPath()))
      {
        // target is the object last named by commands 5, 6, 7, 8, 28 or 46 and is never cleared
        // here, so the wait follows that object even for a different script.
        return;
      }
      if (GameData.scrollX != 0 || // 画面滚动
          GameData.scrollY != 0)
      {
        // Each step moves at most 10 units per axis; scrollX 25 takes three steps (10, 10, 5). The
        // camera moves only inside 0 to pixelWidth minus screenWidth, but the counter still runs
        // down, so a scroll past the edge ends with the camera at the edge.
        TileMap map = screen.playScreen.world;
        for (int i = 0; i < 10; i++)
        {
          if (GameData.scrollX > 0)
          {
            GameData.scrollX--;
            if (map.cameraX < map.pixelWidth - GameData.screenWidth)
            {
              map.cameraX++;
            }
          }
          else if (GameData.scrollX < 0)
          {
            GameData.scrollX++;
            if (map.cameraX > 0)
            {
              map.cameraX--;
            }
          }
          if (GameData.scrollY > 0)
          {
            GameData.scrollY--;
            if (map.cameraY < map.pixelHeight - GameData.screenHeight)
            {
              map.cameraY++;
            }
          }
          else if (GameData.scrollY < 0)
          {
            GameData.scrollY++;
            if (map.cameraY > 0)
            {
              map.cameraY--;
            }
          }
        }
        // needsCenter is cleared on every scrolling step; command 43 is the one that sets it
        // again.
        map.scrolled = true;
        map.needsCenter = false;
        // A scrolling step runs no command.
        return;
      }
    }

    // 执行脚本
    short commandId = s.code[s.position];
    switch (commandId)
    {
      // A name that findVariable cannot find becomes a new global; an existing one is updated in
      // place.
      case 0:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0);
        Stat old;
        if ((old = GameUtil.findVariable(s, varName)) == null)
        {
          old = new Stat(varName, value);
          GameData.globals.put(varName, old);
        }
        else
        {
          old.setValue(value);
        }
      }
      break;
      // Names are looked up as a variable, then as an item's amount, then as a quest's state. The
      // script falls through only on equality; a mismatch or an unknown name jumps. A jump to 7
      // stores 6, which the increment turns into 7.
      case 1:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        Stat v;
        if ((v = GameUtil.findVariable(s, varName)) != null) // 变量
        {
          if (v.getValue() != value)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Item item;
          if ((item = GameUtil.findItemByName(varName)) != null) // 开关
          {
            if (item.getAmount() != value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = GameUtil.findQuestByName(varName)) != null) // 任务
            {
              if (quest.state != value)
              {
                s.position = newPos - 1;
              }
            }
            else
            {
              s.position = newPos - 1;
            }
          }
        }
      }
      break;
      // Jumps when the value is at most the argument, so it falls through only when greater; an
      // unknown name also jumps.
      case 2:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        Stat v;
        if ((v = GameUtil.findVariable(s, varName)) != null) // 变量
        {
          if (v.getValue() <= value)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Item item;
          if ((item = GameUtil.findItemByName(varName)) != null) // 开关
          {
            if (item.getAmount() <= value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = GameUtil.findQuestByName(varName)) != null) // 任务
            {
              if (quest.state <= value)
              {
                s.position = newPos - 1;
              }
            }
            else
            {
              s.position = newPos - 1;
            }
          }
        }
      }
      break;
      // Jumps when the value is at least the argument, so it falls through only when smaller; an
      // unknown name also jumps.
      case 3:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        Stat v;
        if ((v = GameUtil.findVariable(s, varName)) != null) // 变量
        {
          if (v.getValue() >= value)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Item item;
          if ((item = GameUtil.findItemByName(varName)) != null) // 开关
          {
            if (item.getAmount() >= value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = GameUtil.findQuestByName(varName)) != null) // 任务
            {
              if (quest.state >= value)
              {
                s.position = newPos - 1;
              }
            }
            else
            {
              s.position = newPos - 1;
            }
          }
        }
      }
      break;
      // The first string names the target and the rest is postfix. For ["gold", "gold", "10",
      // "+"], "gold" and "10" are pushed, and "+" pops them and pushes gold plus 10, which is then
      // assigned. The local stack hides the engine's call stack.
      case 4:
      {
        // 计算后缀表达式并赋值
        String[] expression = s.strings[s.position];
        Entity var = GameUtil.findVariableOrItem(s, expression[0]);
        Stack stack = new Stack();
        for (int i = 1; i < expression.length; i++)
        {
          String t = expression[i];

          if (t.equals("+") || t.equals("-") || t.equals("*") || t.equals("/"))
          {
            // The right operand is popped first, so "a b -" gives a minus b; "/" is integer
            // division truncated toward zero.
            int rhs = resolveValue(s, (String) stack.pop());
            int lhs = resolveValue(s, (String) stack.pop());
            int result = 0;
            if (t.equals("+"))
            {
              result = lhs + rhs;
            }
            else if (t.equals("-"))
            {
              result = lhs - rhs;
            }
            else if (t.equals("*"))
            {
              result = lhs * rhs;
            }
            else
            {
              result = lhs / rhs;
            }
            // Results go back as decimal text; a negative result such as "-3" still counts as a
            // literal in resolveValue because of its minus-then-digit check.
            stack.push(new Integer(result).toString());
          }
          else
          {
            stack.push(t);
          }
        }
        // The name stands for a variable or, failing that, a bag item, whose amount is set.
        if (var instanceof Item)
        {
          ((Item) var).setAmount(resolveValue(s, (String) stack.pop()));
        }
        else
        {
          ((Stat) var).setValue(resolveValue(s, (String) stack.pop()));
        }
      }
      break;
      // Coordinates are moved to the tile center: with a tile size of 16, x 32 gives posX 40.
      // needsSort marks the world's objects for re-sorting after the jump.
      case 5:
      {
        int id = s.intArg(0),
            x = s.intArg(1),
            y = s.intArg(2);
        target = screen.playScreen.world.entities.findById(id);
        target.posX = x + (TileMap.getTileSize() >> 1);
        target.posY = y + (TileMap.getTileSizeCopy() >> 1);
        screen.playScreen.world.needsSort = true;
      }
      break;
      // The offsets are relative to the current position; the wait on pendingX and pendingY holds
      // later commands until the move ends.
      case 6:
      {
        int id = s.intArg(0),
            x = s.intArg(1),
            y = s.intArg(2);
        target = screen.playScreen.world.entities.findById(id);
        target.pendingX = x;
        target.pendingY = y;
      }
      break;
      case 7:
      {
        int id = s.intArg(0),
            direction = s.intArg(1);
        target = screen.playScreen.world.entities.findById(id);
        target.setDirection(direction);
      }
      break;
      // The absolute target becomes an offset: with tile size 16, x 32 gives toX 40, and from posX
      // 100 pendingX is -60.
      case 8:
      {
        int id = s.intArg(0);
        target = screen.playScreen.world.entities.findById(id);
        int toX = s.intArg(1) + (TileMap.getTileSize() >> 1),
            toY = s.intArg(2) + (TileMap.getTileSizeCopy() >> 1),
            dx = toX - target.posX,
            dy = toY - target.posY;
        target.pendingX = dx;
        target.pendingY = dy;
      }
      break;
      case 9:
      {
        // 显示带说话人的对话栏
        String text = s.stringArg(0);
        // speaker indexes GameData.looks; -1 means no speaker and no name prefix.
        int speaker = s.intArg(0),
            frame = s.intArg(1);
        // Prefixed with 'D', as showMessage does for text without a text-code prefix. Speaker -1
        // is none: the text alone, without a portrait.
        String line = new StringBuffer("D").append(speaker > -1 ? GameData.looks[speaker].name + "：" : "").append(text).toString();
        // The portrait side is 1 unless the speaker is 0.
        GameScreen.portraitSide = 1;
        {
          String spriteName;
          // An empty portrait name is treated like no speaker, and any previous portrait is
          // released.
          if (speaker < 0 || (spriteName = GameData.looks[speaker].portrait).equals(""))
          {
            if (GameScreen.portrait != null)
            {
              GameScreen.portrait.releaseData();
              GameScreen.portrait = null;
            }
            GameUtil.applyText(s, line, GameData.screenWidth - (GameScreen.textMarginX << 1));
          }
          else
          {
            // The old portrait is released before the new sprite is created and played at the
            // given frame.
            if (GameScreen.portrait != null)
            {
              GameScreen.portrait.releaseData();
              GameScreen.portrait = null;
            }
            (GameScreen.portrait = new AnimatedSprite(new StringBuffer("/rpg/sprite/").append(spriteName).toString())).play(frame, 1);
            if (speaker == 0)
            {
              GameScreen.portraitSide = 0;
            }
            GameUtil.applyText(s, line, GameData.screenWidth - (GameScreen.textMarginX << 1));
          }
        }
        GameData.dialogShowing = true;
        // The revealed character count restarts at 0 for the new text.
        GameScreen.charsShown = 0;
        InputScreen.clearPressed();
      }
      break;
      case 10:
        // Only the flag is cleared; the laid-out text stays.
        GameData.dialogShowing = false;
        break;
      case 11:
      {
        // 显示闪现标题栏
        String spriteName;
        // An empty sprite name leaves the previous banner sprite in place.
        if (!(spriteName = s.stringArg(0)).equals(""))
        {
          screen.bannerSprite = new AnimatedSprite(new StringBuffer("/rpg/sprite/").append(spriteName).toString());
        }
        GameUtil.applyText(s, s.stringArg(1), GameData.screenWidth - (GameScreen.textMarginX << 1));
        GameData.bannerShowing = true;
        // The banner starts at the bottom edge of the screen, 20 from the left.
        GameData.bannerX = 20;
        GameData.bannerY = GameData.screenHeight;
      }
      break;
      case 12:
        GameData.bannerShowing = false;
        break;
      case 13:
      {
        // 暂停脚本一段时间
        int time = s.intArg(0);
        // pauseTime is counted down by 50 per step, as traced above.
        s.paused = true;
        s.pauseTime = time;
      }
      break;
      case 14:
      {
        // Unconditional jump; the minus one offsets the increment after the command.
        int newPos = s.intArg(0);
        s.position = newPos - 1;
      }
      break;
      case 15:
        // The message flag set here makes later commands of waiting scripts wait.
        showMessage(s);
        break;
      case 16:
        GameData.messageShowing = false;
        break;
      case 17:
      {
        // The title is laid out as text, and the two labels go to GameData for the choice display;
        // command 19 reads the result.
        String title = s.stringArg(0);
        String leftLabel = s.stringArg(1);
        String rightLabel = s.stringArg(2);
        GameUtil.applyText(s, title, GameData.screenWidth - (GameScreen.textMarginX << 1));
        GameData.leftChoiceLabel = leftLabel;
        GameData.rightChoiceLabel = rightLabel;
        GameData.choiceShowing = true;
        GameScreen.charsShown = 0;
      }
      break;
      case 18:
        GameData.choiceShowing = false;
        break;
      case 19:
        // applyChoice may step the position back so this command runs again on the next step.
        applyChoice(s);
        break;
      case 20:
      {
        int id = s.intArg(0);
        Quest quest;
        // Only a quest in state 0 moves to 1; the notice is queued only when visible is nonzero.
        if ((quest = GameUtil.getQuest(id)).state == 0)
        {
          quest.state = 1;
          if (quest.visible != 0)
          {
            GameData.panelQueue.addElement(new MessageBox(new StringBuffer("领取任务：").append(quest.name).toString()));
          }
        }
      }
      break;
      case 21:
      {
        int id = s.intArg(0);
        Quest quest;
        if ((quest = GameUtil.getQuest(id)) != null)
        {
          // State 2 is set whatever the current state, and the rewards are applied each time this
          // command runs.
          quest.state = 2;
          if (quest.visible != 0)
          {
            GameData.panelQueue.addElement(new MessageBox(new StringBuffer("任务").append(quest.name).append("完成").toString()));
          }
          quest.rewards.apply();
        }
      }
      break;
      case 22:
      {
        int mode = s.intArg(0);
        // The mode is switched with -1 as the second argument.
        screen.setMode(mode, -1);
      }
      break;
      case 23:
      {
        int enemyId = s.args[s.position][0],
            tileX = s.args[s.position][1],
            tileY = s.args[s.position][2];
        // When no NPC is spawned, nothing else happens.
        Npc npc = GameUtil.spawnNpc(screen.playScreen, enemyId, tileX, tileY);
        if (npc != null) {
          npc.held = false;
        }
      }
      break;
      case 24:
        addTrigger(s);
        break;
      case 26:
      {
        // + binds tighter than >>, so this is (screenWidth + tileWidth) / 2; e.g. screen 240, tile
        // 16, argument 400, cameraX 100 gives 400 - 128 - 100 = 172.
        int dx = s.intArg(0) - (GameData.screenWidth + TileMap.getTileSize() >> 1) - screen.playScreen.world.cameraX;
        int dy = s.intArg(1) - (GameData.screenHeight + TileMap.getTileSizeCopy() >> 1) - screen.playScreen.world.cameraY;
        // The offsets are consumed later by the scroll wait, 10 units per step per axis.
        GameData.scrollX = dx;
        GameData.scrollY = dy;
      }
      break;
      case 27:
      {
        String mapName = s.stringArg(0);
        int startX = s.intArg(0),
            startY = s.intArg(1);
        // The map name and start position come from the first string and the first two ints.
        GameUtil.enterMap(screen, mapName, startX, startY);
      }
      break;
      case 28:
      {
        int id = s.intArg(0);
        target = screen.playScreen.world.entities.findById(id);
        // The chosen object also becomes target, so a later wait checks its movement.
        target.taskMark = s.intArg(1);
      }
      break;
      case 30:
      {
        int low = s.intArg(0);
        int high = s.intArg(1);
        String varName = s.stringArg(0);
        Stat old;
        if ((old = GameUtil.findVariable(s, varName)) == null)
        {
          old = new Stat(varName, 0);
          GameData.globals.put(varName, old);
        }
        // A missing variable is created as a global at 0, then given a value from nextInRange(low,
        // high).
        old.setValue(GameUtil.nextInRange(low, high));
      }
      break;
      case 31:
      {
        s.intArg(0);
      }
      break;
      case 32:
        s.intArg(0);
        break;
      case 33:
      {
        // The game is saved with slot -1.
        GameUtil.saveGame(screen, -1);
      }
      break;
      case 34:
      {
        int slot = s.intArg(0);
        GameUtil.loadSave(screen, slot);
      }
      break;
      case 35:
      {
        String text = s.stringArg(0);
        boolean modal = s.intArg(0) != 0;
        // The panel is queued, not shown at once; a nonzero second argument makes it modal.
        GameData.panelQueue.addElement(new ColoredTextPanel(text, modal));
      }
      break;
      case 36:
      {
        screen.quit();
      }
      break;
      case 37:
        openShop(s);
        break;
      case 38:
      {
        String fileName = s.stringArg(0);
        int loops = s.intArg(0),
            x = s.intArg(1),
            y = s.intArg(2),
            layer = s.intArg(3),
            animation = s.intArg(4),
            wait = s.intArg(5);
        // A blocking effect replaces any image already pending, so only the newest one is waited
        // for.
        boolean blocking = wait != 0;
        Effect effect;
        (effect = new Effect(fileName, animation, loops)).setPosition(x, y);
        if (blocking)
        {
          pendingImage = effect.sprite;
        }
        // The layer argument decides which world layer receives the effect.
        screen.playScreen.world.addObject(effect, layer);
      }
      break;
      case 39:
      {
        int layer = s.intArg(0),
            index = s.intArg(1);
        boolean show = s.intArg(2) != 0;
        // Only layers 0 to 2 are handled; any other value does nothing, and index selects the
        // object within that layer's array.
        switch (layer)
        {
          case 0: // bottom objects
            screen.playScreen.world.bottomObjects[index].setVisible(show);
            break;
          case 1: // actor-layer objects
            screen.playScreen.world.actors[index].setVisible(show);
            break;
          case 2: // top objects
            screen.playScreen.world.topObjects[index].setVisible(show);
            break;
        }
      }
      break;
      case 40:
      {
        String songName = s.stringArg(0);
        int repeat = s.intArg(0);
        // The old track is stopped and closed before the new one is created, as in playMusic.
        // With the music off (GameData.musicOn false) no new player is made.
        if (screen.music != null)
        {
          screen.music.stop();
          screen.music.close();
        }
        screen.music = null;
        if (GameData.musicOn)
        {
          screen.music = new MidiPlayer(songName, repeat);
          screen.music.play();
        }
      }
      break;
      case 41:
      {
        // The track is only stopped here; unlike command 40, the player is neither closed nor
        // cleared.
        if (screen.music != null)
        {
          screen.music.stop();
        }
      }
      break;
      case 42:
      {
        int id = s.intArg(0);
        boolean show = s.intArg(1) != 0;
        Character actor;
        // An id with no object is ignored.
        if ((actor = screen.playScreen.world.entities.findById(id)) != null)
        {
          actor.setVisible(show);
        }
      }
      break;
      case 43:
      {
        int time = s.intArg(0);
        // The freeze time is stored, and the world is flagged to center again.
        GameData.freezeTime = time;
        screen.playScreen.world.needsCenter = true;
      }
      break;
      case 44:
      {
        int id = s.intArg(0),
            frame = s.intArg(1);
        Character actor;
        // frame -1 leaves the object unchanged.
        if (frame > -1)
        {
          actor = screen.playScreen.world.entities.findById(id);
          if (actor != null)
          {
            actor.overlayActive = true;
            actor.overlayFrame = frame;
          }
        }
      }
      break;
      case 45:
      {
        int key = s.intArg(0);
        // The key is fed to the screen as if pressed, then a repaint is forced at once.
        screen.pressKey(key);
        screen.repaintNow();
      }
      break;
      case 46:
      {
        int id = s.intArg(0);
        target = screen.playScreen.world.entities.findById(id);
        int toX = s.intArg(1) + (TileMap.getTileSize() >> 1),
            toY = s.intArg(2) + (TileMap.getTileSizeCopy() >> 1);
        // Actors are set to state 0 before being moved.
        if (target instanceof Actor)
        {
          ((Actor) target).setState(0);
        }
        // The wait on hasPath holds later commands until the path is walked.
        target.findPath(toX, toY);
      }
      break;
      case 47:
      {
        int id = s.intArg(0);
        Quest quest;
        if ((quest = GameUtil.getQuest(id)) != null)
        {
          quest.state = 3;
          if (quest.visible != 0)
          {
            GameData.panelQueue.addElement(new MessageBox(new StringBuffer("放弃任务：").append(quest.name).toString()));
          }
        }
      }
      break;
      case 48:
      {
        int index = s.intArg(0);

        // The hero index goes to switchHero.
        screen.playScreen.switchHero(index);
      }
      break;
      case 52:
      {
        // Returning skips the increment, so the position stays put and the next step removes the
        // script.
        s.running = false;
        return;
      }
      case 49:
      {
        // Both flags follow the argument: with 1 the script skips the waits and runs its following
        // commands in the same call; with 0 both are restored.
        boolean parallel = s.intArg(0) != 0;
        s.parallel = parallel;
        s.skipWaits = parallel;
      }
      break;
      case 50:
      {
        int type = s.intArg(0),
            level = s.intArg(1),
            speed = s.intArg(2);
        // type, level and speed pass straight through to initEffect.
        screen.playScreen.initEffect(type, level, speed);
      }
      break;
      case 53:
      {
        int id = s.intArg(0);
        int mode = s.intArg(1);
        // The object's AI mode is set from the second argument.
        screen.playScreen.world.entities.findById(id).setAiMode(mode);
      }
      break;
      case 54:
      {
        // The title screen is given state 16 before the switch to mode 1.
        screen.titleScreen.state = 16;
        screen.setMode(1, -1);
      }
      break;
      case 56:
        // The same as command 54, but with title state 13.
        screen.titleScreen.state = 13;
        screen.setMode(1, -1);
        break;
      case 57:
      {
        int x = s.intArg(0),
            y = s.intArg(1),
            vx = s.intArg(2),
            vy = s.intArg(3),
            ax = s.intArg(4),
            ay = s.intArg(5),
            damage = s.intArg(6),
            side = s.intArg(7),
            frameEnd = s.intArg(8),
            loop = s.intArg(9),
            repeat = s.intArg(10);
        String filename = s.stringArg(0);
        // Eleven ints and one file name configure the shot; loop and repeat become booleans, and
        // the sprite is loaded under "/rpg/sprite/".
        screen.playScreen.effectManager.addShot(new MoveSprite(x, y, vx, vy, ax, ay, damage, side, frameEnd, loop != 0, repeat != 0, new AnimatedSprite("/rpg/sprite/" + filename), 0), true);
      }
      break;
      case 58:
      {
        int hidden = s.intArg(0);
        // A nonzero argument hides the view.
        screen.setViewHidden(hidden != 0);
      }
      break;
      case 59:
      {
        String fileName = s.stringArg(0);
        // The file name "A10" makes this command do nothing.
        if (!fileName.equals("A10"))
        {
          String labelName = s.stringArg(1);
          int loops = s.intArg(0),
              x = s.intArg(1),
              y = s.intArg(2),
              animation = s.intArg(3),
              wait = s.intArg(4);
          boolean blocking = (wait != 0);
          AnimatedSprite image = new AnimatedSprite(new StringBuffer("/rpg/sprite/").append(fileName).toString());
          SpriteEntity entity;
          (entity = new SpriteEntity(image, x, y, animation, loops)).label = labelName;
          // Blocking works as in command 38: later commands wait until this sprite finishes.
          if (blocking)
          {
            pendingImage = entity.sprite;
          }
          // Pictures are kept with their label so command 74 can remove them by that label.
          GameData.pictures.addElement(entity);
        }
      }
      break;
      case 60:
      {
        String varName = s.stringArg(0);
        int val = s.intArg(0);
        Stat old;
        // findLocal searches only the current locals; a new local is appended to s.locals.
        if ((old = s.findLocal(varName)) == null)
        {
          old = new Stat(varName, val);
          s.locals.addElement(old);
        }
        else
        {
          old.setValue(val);
        }
      }
      break;
      case 61:
      {
        int value = 0;
        String text = s.stringArg(0);
        try
        {
          // Numeric text is pushed as a literal; any other text falls back to a variable lookup.
          value = Integer.parseInt(text);
        }
        catch (Exception e)
        {
          // An undefined variable pushes 0.
          Stat entry = GameUtil.findVariable(s, text);
          value = entry == null ? 0 : entry.getValue();
        }
        // This is the engine's stack, not a per-script one, so every script stepped by this engine
        // pushes onto and pops from the same stack.
        stack.push(new Integer(value));
      }
      break;
      case 62:
      {
        String varName = s.stringArg(0);
        int value = ((Integer) stack.pop()).intValue();
        // Only in the call's scope, which popScope clears.
        s.locals.addElement(new Stat(varName, value));
      }
      break;
      case 63:
      {
        // With an empty stack the script stops instead of returning; the break leaves the switch,
        // so the position still advances.
        if (stack.isEmpty())
        {
          s.running = false;
          break;
        }
        // The scope is popped before the return position is read, and the top of the stack must be
        // an Integer; popping 12 sets 11, which becomes 12 after the increment.
        s.popScope();
        int newPos = ((Integer) stack.pop()).intValue();
        s.position = newPos - 1;
      }
      break;
      case 64:
      {
        if (s.owner instanceof Actor)
        {
          String varName;
          int statIndex = s.intArg(0),
              val = 0;
          varName = s.stringArg(0);
          // 1 reads hp, 2 reads rage, other values go to stat; owners that are not Actors are
          // ignored.
          if (statIndex == 1)
          {
            val = ((Actor) s.owner).hp;
          }
          else if (statIndex == 2)
          {
            val = ((Actor) s.owner).rage;
          }
          else
          {
            val = ((Actor) s.owner).stat(statIndex);
          }
          // The value read from the owner is stored in the named script variable.
          GameUtil.findScriptVariable(s, varName).setValue(val);
        }
      }
      break;
      case 65:
      {
        int index = s.intArg(0);
        String name = s.stringArg(0);

        // The stat is read from the hero, whatever the script's owner.
        int val = GameData.hero.stat(index);
        GameUtil.findScriptVariable(s, name).setValue(val);
      }
      break;
      case 66:
        // Opens a local scope that command 63 closes.
        s.pushScope();
        break;
      case 67:
        String var = s.stringArg(0);
        // After removal, lookups of the name fail, and commands 1, 2, 3 and 73 jump for an unknown
        // name.
        GameData.globals.remove(var);
        break;
      case 68:
      {
        int frames = s.intArg(0);
        int direction = s.intArg(1);
        // The direction is stored as a byte, so only its low 8 bits are kept.
        GameScreen.shakeFrames = frames;
        GameScreen.shakeDirection = (byte) direction;
      }
      break;
      case 69:
      {
        int flashFrames = s.intArg(0);
        String hex1 = s.stringArg(0),
                hex2 = s.stringArg(1);
        // Colors arrive as hexadecimal text; text that isn't hex throws NumberFormatException out
        // of the step.
        int flashColor = Integer.parseInt(hex1, 16),
                flashColor2 = Integer.parseInt(hex2, 16);
        GameUtil.startFlash(flashFrames, flashColor);
      }
      break;
      case 70:
      {
        // boolArg reads the first argument as a flag for freezing the world.
        screen.playScreen.world.frozen = s.boolArg(0);
      }
      break;
      case 72:
        // Only the targets are set; the wait before each command holds later commands until all
        // four curtain values match them.
        screen.curtainLeftTarget = s.intArg(0);
        screen.curtainTopTarget = s.intArg(1);
        screen.curtainRightTarget = s.intArg(2);
        screen.curtainBottomTarget = s.intArg(3);
        break;
      case 73:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        Stat v;
        // The inverse of command 1: it jumps on equality and falls through otherwise, and an
        // unknown name also jumps.
        if ((v = GameUtil.findVariable(s, varName)) != null)
        {
          if (v.getValue() == value)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Item item;
          if ((item = GameUtil.findItemByName(varName)) != null)
          {
            if (item.getAmount() == value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = GameUtil.findQuestByName(varName)) != null)
            {
              if (quest.state == value)
              {
                s.position = newPos - 1;
              }
            }
            else
            {
              s.position = newPos - 1;
            }
          }
        }
      }
      break;
      case 74:
        removeSprites(s);
        break;
      default:
        break;
    }

    // 执行下一条指令
    s.position++;

    // 当设为同步脚本时
    if (s.parallel && !GameData.awaitingChoice)
    {
      // A parallel script runs its following commands within the same call, recursing once per
      // command, until a wait condition returns, the script stops, or the flag is cleared.
      // A choice still awaited (op 19) waits for the next step.
      executeStep(s);
    }
  }

  /** removeSprites: 删除触发器 */
  private static void removeSprites(ScriptContext s)
  {
    // Each picture whose label equals the name is released and removed; i is stepped back so the
    // element shifted into that slot is checked too. For labels [a, a, b] and name a, both a
    // entries go.
    String name = s.stringArg(0);
    for (int i = 0; i < GameData.pictures.size(); i++)
    {
      Widget entity = (Widget) GameData.pictures.elementAt(i);
      if (name.equals(entity.label))
      {
        // Each matching sprite is released before it leaves the list.
        entity.release();
        GameData.pictures.removeElementAt(i);
        i--;
      }
    }
  }

  /** openShop: 按种类取出列表后打开界面 */
  private void openShop(ScriptContext s)
  {
    int kind = s.intArg(0);
    // The first int is the kind and the rest are ids; args [1, 4, 7] give ids {4, 7} taken from
    // GameData.equipment.
    int[] ids = new int[s.args[s.position].length - 1];
    for (int i = 0; i < ids.length; i++)
    {
      ids[i] = s.intArg(i + 1);
    }
    Item[] list = new Item[ids.length];
    switch (kind)
    {
      case 0:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.consumables[ids[i]];
        }
        break;
      case 1:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.equipment[ids[i]];
        }
        break;
      case 2:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.questItems[ids[i]];
        }
        break;
      case 3:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.goods[ids[i]];
        }
        break;
      // An unknown kind leaves the list full of nulls.
      default:
        break;
    }
    // The screen switches to mode 5 before the shop screen is opened with the list.
    screen.setMode(5, -1);
    screen.shopScreen.open(kind, list);
  }

  /** resolveValue: 解析数值或变量名 */
  private static int resolveValue(ScriptContext s, String t)
  {
    // "-3" counts as a literal, while "-x" and "x" are looked up as names.
    if (java.lang.Character.isDigit(t.charAt(0))
        || (t.length() > 1 && t.charAt(0) == '-' && java.lang.Character.isDigit(t.charAt(1))))
    {
      return Integer.parseInt(t);
    }
    Stat v;
    // A name is tried as a variable, then as an item's amount, and falls back to 0.
    if ((v = GameUtil.findVariable(s, t)) != null)
    {
      return v.getValue();
    }
    Item item;
    if ((item = GameUtil.findItemByName(t)) != null)
    {
      return item.getAmount();
    }
    return 0;
  }

  /** addTrigger: 在地图上放置单位，坐标为-1时随机选取可通行的位置 */
  private void addTrigger(ScriptContext s)
  {
    int type = s.intArg(0),
        x = s.intArg(1),
        y = s.intArg(2),
        width = s.intArg(3),
        height = s.intArg(4);
    // If either coordinate is -1, both are chosen at random.
    if (x == -1 || y == -1)
    {
      // Random positions fall in the first half of the columns and rows; with 40 columns x lies in
      // 0 to 19. The pick repeats until passable[y][x] holds.
      x = GameUtil.nextPositiveInt() % (screen.playScreen.world.cols >> 1);
      y = GameUtil.nextPositiveInt() % (screen.playScreen.world.rows >> 1);
      while (!screen.playScreen.world.passable[y][x])
      {
        x = GameUtil.nextPositiveInt() % (screen.playScreen.world.cols >> 1);
        y = GameUtil.nextPositiveInt() % (screen.playScreen.world.rows >> 1);
      }
    }
    // The string and remaining ints are read only after the position is fixed and pass straight to
    // GameUtil.addTrigger.
    String scriptName = s.stringArg(0);
    boolean active = s.intArg(5) != 0;
    int npcId = s.intArg(6);
    boolean parallel = s.intArg(7) != 0;
    GameUtil.addTrigger(screen.playScreen.world, x, y, width, height, type, active, scriptName, npcId, parallel);
  }

  /** applyChoice: 应用选择 */
  private static void applyChoice(ScriptContext s)
  {
    // count is the number of int arguments; with zero, any nonzero result is accepted.
    int count = s.args[s.position].length;
    // The flag is set on every attempt, which stops the parallel recursion in executeStep until a
    // choice is accepted.
    GameData.awaitingChoice = true;
    if (count == 0)
    {
      if (GameData.choiceResult != 0)
      {
        int choice = GameData.choiceResult;
        Stat old;
        if ((old = GameUtil.findVariable(s, EventTypes.EVENT_KEYS[0])) == null)
        {
          old = new Stat(EventTypes.EVENT_KEYS[0], choice);
        }
        else
        {
          old.setValue(choice);
        }
        // The choice is stored as the global under EVENT_KEYS[0], then the flags are reset for the
        // next choice.
        GameData.globals.put(EventTypes.EVENT_KEYS[0], old);
        GameData.awaitingChoice = false;
        GameData.choiceResult = 0;
      }
      else
      {
        // Stepping back cancels the increment after the command, so this command runs again on the
        // next step.
        s.position--;
      }
    }
    else
    {
      int[] numbers = new int[count];
      for (int i = 0; i < numbers.length; i++)
      {
        numbers[i] = s.intArg(i);
      }
      boolean accepted = false;
      // A result is accepted if it equals any listed number; with {1, 2} and a result of 3 the
      // command repeats.
      for (int i = 0; i < numbers.length; i++)
      {
        if (GameData.choiceResult == numbers[i])
        {
          accepted = true;
        }
      }
      if (!accepted)
      {
        s.position--;
      }
      else
      {
        int choice = GameData.choiceResult;
        Stat old;
        if ((old = GameUtil.findVariable(s, EventTypes.EVENT_KEYS[0])) == null)
        {
          old = new Stat(EventTypes.EVENT_KEYS[0], choice);
        }
        else
        {
          old.setValue(choice);
        }
        GameData.globals.put(EventTypes.EVENT_KEYS[0], old);
        GameData.awaitingChoice = false;
        GameData.choiceResult = 0;
      }
    }
  }

  /** showMessage: 显示对话文本 */
  private static void showMessage(ScriptContext s)
  {
    String text = s.stringArg(0);
    // The first string is the message and the rest are the lines to choose from.
    String[] options = new String[s.strings[s.position].length - 1];
    // With a single string the options array is empty.
    for (int i = 0; i < options.length; i++)
    {
      options[i] = s.stringArg(i + 1);
    }
    boolean needsPrefix = true;
    // The 'D' prefix is added only when the first character is not one of the ColorCode codes.
    for (int i = 0; i < ColorCode.codes.length; i++)
    {
      if (text.charAt(0) == ColorCode.codes[i])
      {
        needsPrefix = false;
        break;
      }
    }
    if (needsPrefix)
    {
      text = new StringBuffer(String.valueOf('D')).append(text).toString();
    }
    // Messages use three quarters of the screen width minus both margins; a 240 screen with margin
    // 8 gives 180 - 16 = 164.
    GameUtil.applyText(s, text, (GameData.screenWidth >> 2) * 3 - (GameScreen.textMarginX << 1));
    GameData.messageOptions = options;
    GameData.messageShowing = true;
  }
}
