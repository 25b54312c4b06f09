package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptEngine implements ScriptCommands
{
  /** 脚本容器 */
  public static Vector scripts = new Vector();
  /** 局部变量容器 */
  private Stack stack = new Stack();

  /** 已载入脚本的缓存 */
  private static Hashtable cache = new Hashtable();
  /** 代表者，MapObject */
  private MapObject target;
  /** 连续的显示图片 */
  private Sprite pendingImage;
  private GameEngine engine;
  private static ScriptEngine instance;

  public ScriptEngine(GameEngine mw)
  {
    engine = mw;
    initVariables();
    instance = this;
  }

  /** InitScriptVariables: 初始化全局变量 */
  public static void initVariables()
  {

    // 所有事件类型
    for (int i = 0; i < EventTypes.EVENT_NAMES.length; i++)
    {
      Variable v;
      // Names that already exist keep their value; only missing ones are created at 0, so calling
      // this again resets nothing.
      if ((v = ScriptUtil.findGlobal(EventTypes.EVENT_NAMES[i])) == null)
      {
        v = new Variable(EventTypes.EVENT_NAMES[i], 0);
        GameData.globals.put(EventTypes.EVENT_NAMES[i], v);
      }
    }

    // 所有技能类型
    for (int i = 0; i < SkillTypes.SKILL_NAMES.length; i++)
    {
      Variable v;
      if ((v = ScriptUtil.findGlobal(SkillTypes.SKILL_NAMES[i])) == null)
      {
        v = new Variable(SkillTypes.SKILL_NAMES[i], 0);
        GameData.globals.put(SkillTypes.SKILL_NAMES[i], v);
      }
    }
  }

  /** startScript: 开始执行脚本 */
  public static void startScript(Script script)
  {
    // A script already in the list is not started twice. The first step runs at once, and
    // scriptsIdle shows whether the script is still running after it.
    if (!scripts.contains(script))
    {
      script.running = true;
      script.start();
      scripts.addElement(script);
      // Uses the last constructed engine, so an engine must exist before any script starts.
      instance.executeStep(script);
      GameData.scriptsIdle = !script.running;
    }
  }

  /** clearCache: 清空缓存容器 */
  public static void clearCache()
  {
    cache.clear();
  }

  /**
   * LoadScriptFile: 载入脚本文件
   *
   * @param filename 文件路径
   * @param mapObj 代表者
   *
   * @return 脚本
   */
  public static Script loadScript(String filename, MapObject mapObj, boolean parallel)
  {
    Script script = null;
    if (!filename.endsWith(".sc"))
    {
      filename = new StringBuffer(String.valueOf(filename)).append(".sc").toString();
    }
    // The key carries the ".sc" suffix, so "a" and "a.sc" share one entry. A cached script is
    // returned as is, ignoring mapObj and parallel.
    if (cache.containsKey(filename))
    {
      return (Script) cache.get(filename);
    }

    short commandSize;
    try
    {
      script = new Script(mapObj);
      // 是否是并行脚本
      script.parallel = parallel;

      DataInputStream in = Resources.open(filename);
      // 写入code
      script.commandCount = commandSize = in.readShort();
      script.commands = new short[commandSize];
      script.intArgs = new int[commandSize][];
      script.stringArgs = new String[commandSize][];
      for (int i = 0; i < commandSize; i++)
      {
        int index = i;
        int command = script.commands[index] = in.readShort();
        // Per command, commandKinds gives the string count and paramCounts the int count. A -1
        // entry means the count follows in the file as an int, string count first.
        int stringCount = ScriptCommands.commandKinds[command];
        int intCount = ScriptCommands.paramCounts[command];
        if (stringCount == -1)
        {
          stringCount = in.readInt();
        }
        script.stringArgs[index] = new String[stringCount];
        if (intCount == -1)
        {
          intCount = in.readInt();
        }
        script.intArgs[index] = new int[intCount];
        readScriptArgs(script, index, in);
      }

      // After the commands come labels (UTF name, byte type, short position), then globals, then
      // locals.
      commandSize = in.readShort();
      for (int i = 0; i < commandSize; i++)
      {
        String name = in.readUTF();
        byte type = in.readByte();
        short position = in.readShort();
        script.labels.put(name, new Label(name, type, position));
      }
      commandSize = in.readShort();
      Variable v;
      for (int i = 0; i < commandSize; i++)
      {
        String name = in.readUTF();
        int value = in.readInt();
        v = new Variable(name, value);
        // File globals overwrite any global of the same name and are also kept in the script's own
        // list.
        GameData.globals.put(name, v);
        script.variables.addElement(v);
      }
      commandSize = in.readShort();
      for (int i = 0; i < commandSize; i++)
      {
        // These variables are added only to the script, not to the globals.
        script.variables.addElement(new Variable(in.readUTF(), in.readInt()));
      }

      in.close();
      // Only a fully read script is cached. On an IOException the part already built is returned
      // uncached.
      cache.put(filename, script);
    }
    catch (IOException e)
    {
    }

    return script;
  }

  /** 读入一条指令的字符串参数和整数参数 */
  private static void readScriptArgs(Script s, int i,
      DataInputStream dataIn) throws IOException
  {
    for (int j = 0; j < s.stringArgs[i].length; j++)
    {
      s.stringArgs[i][j] = dataIn.readUTF();
    }
    for (int j = 0; j < s.intArgs[i].length; j++)
    {
      s.intArgs[i][j] = dataIn.readInt();
    }
  }

  /** runAll: 运行本帧的所有脚本 */
  public final void runAll()
  {
    // Any running script without nonBlocking sets this back to false during the loop.
    GameData.scriptsIdle = true;
    for (int i = 0; i < scripts.size(); i++)
    {
      executeStep((Script) scripts.elementAt(i));
    }
  }

  /** executeStep: 运行脚本 */
  private void executeStep(Script s)
  {
    // Stopping takes two calls: the step that sets running to false returns, and only the next
    // call removes the script and clears its variables.
    if (!s.running)
    {// 脚本执行完毕
      scripts.removeElement(s);
      s.variables.removeAllElements();
      return;
    }

    if (!s.nonBlocking)
    {
      GameData.scriptsIdle = false;
    }

    if (s.position >= s.commandCount - 1)
    {// 脚本执行完毕
      s.running = false;
      return;
    }
    s.running = true;

    if (s.paused)
    {// 脚本运行暂停中
      // pauseTime drops by 50 per step and the command resumes once it goes below zero; e.g. 120
      // gives 70, 20, then -30, so the third step executes.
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

    // Every check below returns without running a command, so the script retries the same position
    // next step; skipWaits bypasses all of them.
    if (!s.skipWaits)
    {
      if (GameData.dialogShowing ||  // 对话栏启动
          GameData.messageShowing ||  // 显示文字
          GameData.bannerShowing) //  显示闪现标题栏
      {
        return;
      }
      // After command 72 changes the camera, commands wait until the shown values match it.
      if (engine.cameraX != engine.shownX ||
          engine.cameraY != engine.shownY ||
          engine.cameraWidth != engine.shownWidth ||
          engine.cameraHeight != engine.shownHeight)
      {
        return; // 等待画面坐标到位
      }
      // A looping image set by commands 38 or 59 blocks later commands until it finishes.
      if (pendingImage != null) // 连续换图
      {
        if (pendingImage.isFinished())
        {
          pendingImage = null;
        }
        else
        {
          return;
        }
      }

      // x and y hold the remaining move offset, set by commands 6 and 8, so the script waits until
      // both reach zero and the object is not busy.
      if (target != null && // 等待角色移动完成
          (target.x != 0 || target.y != 0 || target.isBusy()))
      {
        return;
      }
      if (GameData.scrollX != 0 || // 画面滚动
          GameData.scrollY != 0)
      {
        GameMap map = engine.scene.map;
        // Scrolls at most 10 pixels per axis per step, e.g. scrollX 25 takes 10, 10, then 5. The
        // counter is consumed even when the view is clamped at a map edge.
        for (int i = 0; i < 10; i++)
        {
          if (GameData.scrollX > 0)
          {
            GameData.scrollX--;
            if (map.viewX < map.pixelWidth - GameData.screenWidth)
            {
              map.viewX++;
            }
          }
          else if (GameData.scrollX < 0)
          {
            GameData.scrollX++;
            if (map.viewX > 0)
            {
              map.viewX--;
            }
          }
          if (GameData.scrollY > 0)
          {
            GameData.scrollY--;
            if (map.viewY < map.pixelHeight - GameData.screenHeight)
            {
              map.viewY++;
            }
          }
          else if (GameData.scrollY < 0)
          {
            GameData.scrollY++;
            if (map.viewY > 0)
            {
              map.viewY--;
            }
          }
        }
        map.viewChanged = true;
        map.settled = false;
        return;
      }
    }

    // 执行脚本
    short commandId = s.commands[s.position];
    switch (commandId)
    {
      case 0:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0);
        Variable old;
        if ((old = ScriptUtil.findVariable(s, varName)) == null)
        {
          old = new Variable(varName, value);
          GameData.globals.put(varName, old);
        }
        else
        {
          old.setValue(value);
        }
      }
      break;
      case 1:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        // Jumps when the value differs, so the following block runs only on equality. The name is
        // looked up as a variable, then a switch, then a quest, and a name found as none of these
        // always jumps.
        Variable v;
        if ((v = ScriptUtil.findVariable(s, varName)) != null) // 变量
        {
          if (v.getValue() != value)
          {
            // Jumps are stored as newPos - 1 because the step always ends with position++, so the
            // next command run is newPos; e.g. newPos 12 sets 11, which becomes 12.
            s.position = newPos - 1;
          }
        }
        else
        {
          Switch sw;
          if ((sw = ScriptUtil.findSwitch(varName)) != null) // 开关
          {
            if (sw.getValue() != value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = ScriptUtil.findQuest(varName)) != null) // 任务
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
      case 2:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        Variable v;
        // Jumps when the value is at most the argument, so execution continues only when it is
        // greater; unknown names always jump.
        if ((v = ScriptUtil.findVariable(s, varName)) != null) // 变量
        {
          if (v.getValue() <= value)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Switch sw;
          if ((sw = ScriptUtil.findSwitch(varName)) != null) // 开关
          {
            if (sw.getValue() <= value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = ScriptUtil.findQuest(varName)) != null) // 任务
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
      case 3:
      {
        String varName = s.stringArg(0);
        int value = s.intArg(0),
            newPos = s.intArg(1);
        Variable v;
        // Jumps when the value is at least the argument, so execution continues only when it is
        // smaller; unknown names always jump.
        if ((v = ScriptUtil.findVariable(s, varName)) != null) // 变量
        {
          if (v.getValue() >= value)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Switch sw;
          if ((sw = ScriptUtil.findSwitch(varName)) != null) // 开关
          {
            if (sw.getValue() >= value)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = ScriptUtil.findQuest(varName)) != null) // 任务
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
      case 4:
      {
        // 计算后缀表达式并赋值
        String[] expression = s.stringArgs[s.position];
        Assignable var = ScriptUtil.findAssignable(s, expression[0]);
        Stack stack = new Stack();
        // expression[0] names the target and the rest is postfix; e.g. "a","3","+","2","*" stores
        // (a + 3) * 2. Operands stay strings until popped, so names resolve at use and unknown
        // names count as 0.
        for (int i = 1; i < expression.length; i++)
        {
          String t = expression[i], t2 = t;

          if (t.equals("+") || t2.equals("-") || t2.equals("*") || t2.equals("/"))
          {
            // The right operand is popped first so "-" and "/" keep their order; "/" truncates
            // toward zero.
            int rhs = resolveValue(s, (String) stack.pop());
            int lhs = resolveValue(s, (String) stack.pop());
            int result = 0;
            if (t2.equals("+"))
            {
              result = lhs + rhs;
            }
            else if (t2.equals("-"))
            {
              result = lhs - rhs;
            }
            else if (t2.equals("*"))
            {
              result = lhs * rhs;
            }
            else
            {
              result = lhs / rhs;
            }
            stack.push(new Integer(result).toString());
          }
          else
          {
            stack.push(t);
          }
        }
        var.setValue(resolveValue(s, (String) stack.pop()));
      }
      break;
      case 5:
      {
        int id = s.intArg(0),
            x = s.intArg(1),
            y2 = s.intArg(2);
        target = engine.scene.map.objects.get(id);
        // Half a tile is added to place the object at the tile center; e.g. tile 16 and x 32 give
        // 40.
        target.posX = x + (GameMap.tileWidth() >> 1);
        target.posY = y2 + (GameMap.tileHeight() >> 1);
        engine.scene.map.positionsChanged = true;
      }
      break;
      case 6:
      {
        int id = s.intArg(0),
            x = s.intArg(1),
            y2 = s.intArg(2);
        target = engine.scene.map.objects.get(id);
        target.x = x;
        target.y = y2;
      }
      break;
      case 7:
      {
        int id = s.intArg(0),
            ang = s.intArg(1);
        target = engine.scene.map.objects.get(id);
        target.setDirection(ang);
      }
      break;
      case 8:
      {
        int id = s.intArg(0);
        target = engine.scene.map.objects.get(id);
        int toX = s.intArg(1) + (GameMap.tileWidth() >> 1),
            toY = s.intArg(2) + (GameMap.tileHeight() >> 1),
            newX = toX - target.posX,
            newY = toY - target.posY;
        target.x = newX;
        target.y = newY;
      }
      break;
      case 9:
      {
        // 显示带说话人的对话栏
        String text = s.stringArg(0);
        int speaker = s.intArg(0),
            frame = s.intArg(1);
        // Prefixed with 'D', as showMessage does for names without a text-code prefix.
        String line = new StringBuffer("D").append(GameData.speakers[speaker].name).append("：").append(text).toString();
        // The portrait side defaults to 1 and is 0 only for speaker 0 with a sprite.
        GameEngine.portraitSide = 1;
        if (speaker > -1)
        {
          String spriteName;
          // An empty sprite name shows the text without a portrait; either way the previous
          // portrait is released first.
          if ((spriteName = GameData.speakers[speaker].sprite).equals(""))
          {
            if (GameEngine.portrait != null)
            {
              GameEngine.portrait.release();
              GameEngine.portrait = null;
            }
            // Dialog width is the screen minus a margin on each side.
            ScriptUtil.setMessage(s, line, GameData.screenWidth - (GameEngine.margin << 1));
          }
          else
          {
            if (GameEngine.portrait != null)
            {
              GameEngine.portrait.release();
              GameEngine.portrait = null;
            }
            (GameEngine.portrait = new Sprite(new StringBuffer("/rpg/sprite/").append(spriteName).toString())).play(frame, 1);
            if (speaker == 0)
            {
              GameEngine.portraitSide = 0;
            }
            ScriptUtil.setMessage(s, line, GameData.screenWidth - (GameEngine.margin << 1));
          }
        }
        GameData.dialogShowing = true;
        GameEngine.textProgress = 0;
        Input.clear();
      }
      break;
      case 10:
        GameData.dialogShowing = false;
        break;
      case 11:
      {
        // 显示闪现标题栏
        String spriteName;
        // An empty sprite name keeps the previous banner sprite.
        if (!(spriteName = s.stringArg(0)).equals(""))
        {
          engine.bannerSprite = new Sprite(new StringBuffer("/rpg/sprite/").append(spriteName).toString());
        }
        ScriptUtil.setMessage(s, s.stringArg(1), GameData.screenWidth - (GameEngine.margin << 1));
        GameData.bannerShowing = true;
        // The banner starts at the bottom edge of the screen with a timer of 20.
        GameData.bannerTimer = 20;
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
        s.paused = true;
        s.pauseTime = time;
      }
      break;
      case 14:
      {
        int newPos = s.intArg(0);
        s.position = newPos - 1;
      }
      break;
      case 15:
        showMessage(s);
        break;
      case 16:
        GameData.messageShowing = false;
        break;
      case 17:
      {
        String title = s.stringArg(0);
        String leftName = s.stringArg(1);
        String rightName = s.stringArg(2);
        String n1 = leftName,
                m = title,
                n2 = rightName;
        ScriptUtil.setMessage(s, m, GameData.screenWidth - (GameEngine.margin << 1));
        GameData.leftChoice = n1;
        GameData.rightChoice = n2;
        GameData.choiceShowing = true;
        GameEngine.textProgress = 0;
      }
      break;
      case 18:
        GameData.choiceShowing = false;
        break;
      case 19:
        applyChoice(s);
        break;
      case 20:
      {
        int id = s.intArg(0);
        Quest quest;
        // A quest is taken only from state 0; 1 marks it taken, 2 complete, 3 abandoned. Notices
        // appear only for visible quests.
        if ((quest = ScriptUtil.getQuest(id)).state == 0)
        {
          quest.state = 1;
          if (quest.visible != 0)
          {
            GameData.notices.addElement(new Notice(new StringBuffer("领取任务：").append(quest.name).toString()));
          }
        }
      }
      break;
      case 21:
      {
        int id = s.intArg(0);
        Quest quest;
        if ((quest = ScriptUtil.getQuest(id)) != null)
        {
          quest.state = 2;
          if (quest.visible != 0)
          {
            GameData.notices.addElement(new Notice(new StringBuffer("任务").append(quest.name).append("完成").toString()));
          }
          quest.reward.apply();
        }
      }
      break;
      case 22:
      {
        int id = s.intArg(0);
        engine.changeState(id, -1);
      }
      break;
      case 23:
      {
        int kind = s.intArgs[s.position][0],
            heroId = s.intArgs[s.position][1],
            equipId = s.intArgs[s.position][2];
        Hero hero = ScriptUtil.changeEquip(engine.scene, kind, heroId, equipId);
        hero.dirty = false;
      }
      break;
      case 24:
        placeRandomly(s);
        break;
      case 26:
      {
        // + binds tighter than >>, so this is (screenWidth + tileWidth) / 2; e.g. screen 240, tile
        // 16, argument 400, viewX 100 gives 400 - 128 - 100 = 172.
        int dx = s.intArg(0) - (GameData.screenWidth + GameMap.tileWidth() >> 1) - engine.scene.map.viewX;
        int dy = s.intArg(1) - (GameData.screenHeight + GameMap.tileHeight() >> 1) - engine.scene.map.viewY;
        GameData.scrollX = dx;
        GameData.scrollY = dy;
      }
      break;
      case 27:
      {
        String sound = s.stringArg(0);
        int channel = s.intArg(0),
            repeat = s.intArg(1);
        ScriptUtil.playSound(engine, sound, channel, repeat);
      }
      break;
      case 28:
      {
        int id = s.intArg(0);
        target = engine.scene.map.objects.get(id);
        target.moving = s.intArg(1);
      }
      break;
      case 30:
      {
        int low = s.intArg(0);
        int high = s.intArg(1);
        String varName = s.stringArg(0);
        Variable old;
        if ((old = ScriptUtil.findVariable(s, varName)) == null)
        {
          old = new Variable(varName, 0);
        }
        old.setValue(Resources.randomBetween(low, high));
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
        ScriptUtil.closeMessages(engine, -1);
      }
      break;
      case 34:
      {
        int pixels = s.intArg(0);
        ScriptUtil.vibrate(engine, pixels);
      }
      break;
      case 35:
      {
        String text = s.stringArg(0);
        boolean flag = s.intArg(0) != 0;
        GameData.notices.addElement(new Popup(text, flag));
      }
      break;
      case 36:
      {
        GameEngine.quit();
      }
      break;
      case 37:
        setTileSet(s);
        break;
      case 38:
      {
        String fileName = s.stringArg(0);
        int id = s.intArg(0),
            x = s.intArg(1),
            y2 = s.intArg(2),
            effect = s.intArg(3),
            transparent = s.intArg(4),
            isAnimated = s.intArg(5);
        boolean loop = isAnimated != 0;
        Picture pic;
        (pic = new Picture(fileName, transparent, id)).setPosition(x, y2);
        if (loop)
        {
          pendingImage = pic.sprite;
        }
        engine.scene.map.addPicture(pic, effect);
      }
      break;
      case 39:
      {
        int id = s.intArg(0),
            mode = s.intArg(1);
        boolean show = s.intArg(2) != 0;
        switch (id)
        {
          case 0: // 标题
            engine.scene.map.titles[mode].setVisible(show);
            break;
          case 1: // 雾图
            engine.scene.map.fogs[mode].setVisible(show);
            break;
          case 2: // 天气
            engine.scene.map.weathers[mode].setVisible(show);
            break;
        }
      }
      break;
      case 40:
      {
        String songName = s.stringArg(0);
        int repeat = s.intArg(0);
        // The old track is stopped and closed before the new one is created.
        engine.music.stop();
        engine.music.close();
        engine.music = null;
        engine.music = new Music(songName, repeat);
        engine.music.play();
      }
      break;
      case 41:
      {
        if (engine.music != null)
        {
          engine.music.stop();
        }
      }
      break;
      case 42:
      {
        int id = s.intArg(0);
        boolean show = s.intArg(1) != 0;
        Element pic;
        if ((pic = engine.scene.map.objects.get(id)) != null)
        {
          pic.setVisible(show);
        }
      }
      break;
      case 43:
      {
        int time = s.intArg(0);
        GameData.freezeTime = time;
        engine.scene.map.settled = true;
      }
      break;
      case 44:
      {
        int id = s.intArg(0),
            frames = s.intArg(1);
        MapObject actor;
        // frames -1 leaves the object unchanged.
        if (frames > -1)
        {
          actor = engine.scene.map.objects.get(id);
          if (actor != null)
          {
            actor.delayed = true;
            actor.delayFrames = frames;
          }
        }
      }
      break;
      case 45:
      {
        int value = s.intArg(0);
        engine.selectItem(value);
        engine.refresh();
      }
      break;
      case 46:
      {
        int id = s.intArg(0);
        target = engine.scene.map.objects.get(id);
        int toX = s.intArg(1) + (GameMap.tileWidth() >> 1),
            toY = s.intArg(2) + (GameMap.tileHeight() >> 1);
        // Actors are set to mode 0 before being moved.
        if (target instanceof Actor)
        {
          ((Actor) target).setMode(0);
        }
        target.moveTo(toX, toY);
      }
      break;
      case 47:
      {
        int id = s.intArg(0);
        Quest quest;
        if ((quest = ScriptUtil.getQuest(id)) != null)
        {
          quest.state = 3;
          if (quest.visible != 0)
          {
            GameData.notices.addElement(new Notice(new StringBuffer("放弃任务：").append(quest.name).toString()));
          }
        }
      }
      break;
      case 48:
      {
        int value = s.intArg(0);

        int r = value;
        engine.scene.setTone(r);
      }
      break;
      case 52:
      {
        // Returns before position++ and the parallel recursion, so the position stays on this
        // command.
        s.running = false;
        return;
      }
      case 49:
      {
        boolean flag = s.intArg(0) != 0;
        // One flag sets both parallel and skipWaits.
        s.parallel = flag;
        s.skipWaits = flag;
      }
      break;
      case 50:
      {
        int a0 = s.intArg(0),
            a1 = s.intArg(1),
            a2 = s.intArg(2);
        engine.scene.setTint(a0, a1, a2);
      }
      break;
      case 53:
      {
        int id = s.intArg(0);
        int state = s.intArg(1);
        engine.scene.map.objects.get(id).setAction(state);
      }
      break;
      case 54:
      {
        engine.battle.mode = 16;
        engine.changeState(1, -1);
      }
      break;
      case 56:
        engine.battle.mode = 13;
        engine.changeState(1, -1);
        break;
      case 57:
      {
        int id = s.intArg(0),
            srcX = s.intArg(1),
            srcY = s.intArg(2),
            width = s.intArg(3),
            height = s.intArg(4),
            toX = s.intArg(5),
            toY = s.intArg(6),
            duration = s.intArg(7),
            speed = s.intArg(8),
            RorS = s.intArg(9),
            loop = s.intArg(10);
        String filename = s.stringArg(0);
        engine.scene.effects.addActor(new FrameAnimation(id, srcX, srcY, width, height, toX, toY, duration, speed, RorS != 0, loop != 0, new Sprite("/rpg/sprite/" + filename), 0), true);
      }
      break;
      case 58:
      {
        int value = s.intArg(0);
        engine.setSelecting(value != 0);
      }
      break;
      case 59:
      {
        String fileName = s.stringArg(0);
        if (!fileName.equals("A10"))
        {
          String labelName = s.stringArg(1);
          int id = s.intArg(0),
              x = s.intArg(1),
              y2 = s.intArg(2),
              range = s.intArg(3),
              isAnimated = s.intArg(4);
          boolean loop = (isAnimated != 0);
          Sprite image = new Sprite(new StringBuffer("/rpg/sprite/").append(fileName).toString());
          PictureTrigger trigger;
          (trigger = new PictureTrigger(image, x, y2, range, id)).label = labelName;
          if (loop)
          {
            pendingImage = trigger.sprite;
          }
          GameData.triggers.addElement(trigger);
        }
      }
      break;
      case 60:
      {
        String varName = s.stringArg(0);
        int val = s.intArg(0);
        Variable old;
        if ((old = s.findLocal(varName)) == null)
        {
          old = new Variable(varName, val);
          s.localVariables.addElement(old);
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
          value = Integer.parseInt(text);
        }
        catch (Exception e)
        {
          value = ScriptUtil.findVariable(s, text).getValue();

        }
        // This stack is the engine's own field, shared by all scripts; command 4 uses a separate
        // local stack.
        stack.push(new Integer(value));
      }
      break;
      case 62:
      {
        String varName = s.stringArg(0);
        int a2 = ((Integer) stack.pop()).intValue();
        Variable old = new Variable(varName, a2);
        s.localVariables.addElement(old);
        s.variables.addElement(old);
      }
      break;
      case 63:
      {
        // With nothing on the shared value stack there is no return position, so the script ends;
        // break leaves only the switch and position++ still runs.
        if (stack.isEmpty())
        {
          s.running = false;
          break;
        }
        s.leaveCall();
        int newPos = ((Integer) stack.pop()).intValue();
        s.position = newPos - 1;
      }
      break;
      case 64:
      {
        if (s.owner instanceof Actor)
        {
          String varName;
          int picType = s.intArg(0),
              val = 0;
          varName = s.stringArg(0);
          // 1 reads hp, 2 reads mp, other values go to stat; owners that are not Actors are
          // ignored.
          if (picType == 1)
          {
            val = ((Actor) s.owner).hp;
          }
          else if (picType == 2)
          {
            val = ((Actor) s.owner).mp;
          }
          else
          {
            val = ((Actor) s.owner).stat(picType);
          }
          Variable old;
          (old = ScriptUtil.obtainVariable(s, varName)).setValue(val);
        }
      }
      break;
      case 65:
      {
        int index = s.intArg(0);
        String name = s.stringArg(0);

        int val = GameData.transitions.infoOf(index);
        Variable old;
        (old = ScriptUtil.obtainVariable(s, name)).setValue(val);
      }
      break;
      case 66:
        s.pause();
        break;
      case 67:
        String var = s.stringArg(0);
        GameData.globals.remove(var);
        break;
      case 68:
      {
        int x = s.intArg(0);
        int y_ = s.intArg(1);
        int i = x;
        GameEngine.messageX = x;
        // The cast keeps only the low byte; e.g. 200 becomes -56.
        GameEngine.messageY = (byte) y_;
      }
      break;
      case 69:
      {
        int id = s.intArg(0);
        String m1 = s.stringArg(0),
                m2 = s.stringArg(1);
        // Both strings are parsed as hexadecimal; a non-hex string throws NumberFormatException.
        int c1 = Integer.parseInt(m1, 16),
                c2 = Integer.parseInt(m2, 16);
        ScriptUtil.setWordColor(id, c1);
      }
      break;
      case 70:
      {
        boolean flag = s.boolArg(0);
        engine.scene.map.scriptLocked = flag;
      }
      break;
      case 72:
        engine.cameraX = s.intArg(0);
        engine.cameraY = s.intArg(1);
        engine.cameraWidth = s.intArg(2);
        engine.cameraHeight = s.intArg(3);
        break;
      case 73:
      {
        String varName = s.stringArg(0);
        int a0 = s.intArg(0),
            newPos = s.intArg(1);
        Variable v;
        // Jumps on equality, the reverse of command 1; unknown names still always jump.
        if ((v = ScriptUtil.findVariable(s, varName)) != null)
        {
          if (v.getValue() == a0)
          {
            s.position = newPos - 1;
          }
        }
        else
        {
          Switch sw;
          if ((sw = ScriptUtil.findSwitch(varName)) != null)
          {
            if (sw.getValue() == a0)
            {
              s.position = newPos - 1;
            }
          }
          else
          {
            Quest quest;
            if ((quest = ScriptUtil.findQuest(varName)) != null)
            {
              if (quest.state == a0)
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
        removeTriggers(s);
        break;
      default:
        break;
    }

    // 执行下一条指令
    s.position++;

    // 当设为同步脚本时
    if (s.parallel)
    {
      // A parallel script runs its following commands within the same call, recursing once per
      // command, until a wait condition returns, the script stops, or the flag is cleared.
      executeStep(s);
    }
  }

  /** removeTriggers: 删除触发器 */
  private static void removeTriggers(Script s)
  {
    String name = s.stringArg(0);
    for (int i = 0; i < GameData.triggers.size(); i++)
    {
      Trigger trigger = (Trigger) GameData.triggers.elementAt(i);
      if (name.equals(trigger.label))
      {
        // Each matching trigger is released before it leaves the list.
        trigger.release();
        GameData.triggers.removeElementAt(i);
        // Stepping back keeps the element that shifted into slot i from being skipped.
        i--;
      }
    }
  }

  /** setTileSet: 按种类取出列表后打开界面 */
  private void setTileSet(Script s)
  {
    int kind = s.intArg(0);
    // The first integer argument is the kind and the rest are ids; an unknown kind leaves every
    // list entry null.
    int[] ids = new int[s.intArgs[s.position].length - 1];
    for (int i = 0; i < ids.length; i++)
    {
      ids[i] = s.intArg(i + 1);
    }
    Switch[] list = new Switch[ids.length];
    switch (kind)
    {
      case 0:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.firstGroup[ids[i]];
        }
        break;
      case 1:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.secondGroup[ids[i]];
        }
        break;
      case 2:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.thirdGroup[ids[i]];
        }
        break;
      case 3:
        for (int i = 0; i < ids.length; i++)
        {
          list[i] = GameData.fourthGroup[ids[i]];
        }
        break;
      default:
        break;
    }
    // The state changes before the panel receives its list.
    engine.changeState(5, -1);
    engine.panel.show(kind, list);
  }

  /** resolveValue: 解析数值或变量名 */
  private static int resolveValue(Script s, String t)
  {
    // Numeric means a leading digit or '-' followed by a digit, so "+5" is looked up as a name.
    // Lookup order is variable, then switch, and 0 if neither exists.
    if (Character.isDigit(t.charAt(0))
        || (t.length() > 1 && t.charAt(0) == '-' && Character.isDigit(t.charAt(1))))
    {
      return Integer.parseInt(t);
    }
    Variable v;
    if ((v = ScriptUtil.findVariable(s, t)) != null)
    {
      return v.getValue();
    }
    Switch sw;
    if ((sw = ScriptUtil.findSwitch(t)) != null)
    {
      return sw.getValue();
    }
    return 0;
  }

  /** placeRandomly: 在地图上放置单位，坐标为-1时随机选取可通行的位置 */
  private void placeRandomly(Script s)
  {
    int team = s.intArg(0),
        targetX = s.intArg(1),
        targetY = s.intArg(2),
        dir = s.intArg(3),
        color = s.intArg(4);
    // Either coordinate at -1 randomizes both, within the first half of the columns and rows. The
    // loop ends only if that area holds a passable cell.
    if (targetX == -1 || targetY == -1)
    {
      targetX = Resources.random() % (engine.scene.map.columns >> 1);
      targetY = Resources.random() % (engine.scene.map.rows >> 1);
      while (!engine.scene.map.passable[targetY][targetX])
      {
        targetX = Resources.random() % (engine.scene.map.columns >> 1);
        targetY = Resources.random() % (engine.scene.map.rows >> 1);
      }
    }
    String name = s.stringArg(0);
    boolean alive = s.intArg(5) != 0;
    int hp = s.intArg(6);
    boolean leader = s.intArg(7) != 0;
    ScriptUtil.placeUnit(engine.scene.map, targetX, targetY, dir, color, team, alive, name, hp, leader);
  }

  /** applyChoice: 应用选择 */
  private static void applyChoice(Script s)
  {
    int count = s.intArgs[s.position].length;
    GameData.awaitingChoice = true;
    // With no integer arguments any non-zero choiceResult is accepted; otherwise only the listed
    // values are.
    if (count == 0)
    {
      if (GameData.choiceResult != 0)
      {
        int choice = GameData.choiceResult;
        Variable old;
        if ((old = ScriptUtil.findVariable(s, EventTypes.EVENT_NAMES[0])) == null)
        {
          old = new Variable(EventTypes.EVENT_NAMES[0], choice);
        }
        else
        {
          old.setValue(choice);
        }
        // The choice is stored under the first event name and choiceResult is reset to 0, which
        // serves as "no choice yet".
        GameData.globals.put(EventTypes.EVENT_NAMES[0], old);
        GameData.awaitingChoice = false;
        GameData.choiceResult = 0;
      }
      else
      {
        // Stepping back cancels the position++ after the switch, so this command repeats next step
        // until an accepted choice arrives.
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
      boolean flag = false;
      for (int i = 0; i < numbers.length; i++)
      {
        if (GameData.choiceResult == numbers[i])
        {
          flag = true;
        }
      }
      if (!flag)
      {
        s.position--;
      }
      else
      {
        int choice = GameData.choiceResult;
        Variable old;
        if ((old = ScriptUtil.findVariable(s, EventTypes.EVENT_NAMES[0])) == null)
        {
          old = new Variable(EventTypes.EVENT_NAMES[0], choice);
        }
        else
        {
          old.setValue(choice);
        }
        GameData.globals.put(EventTypes.EVENT_NAMES[0], old);
        GameData.awaitingChoice = false;
        GameData.choiceResult = 0;
      }
    }
  }

  /** showMessage: 显示对话文本 */
  private static void showMessage(Script s)
  {
    String name = s.stringArg(0);
    // The first string is the speaker name and the rest are the message lines.
    String[] texts = new String[s.stringArgs[s.position].length - 1];
    for (int i = 0; i < texts.length; i++)
    {
      texts[i] = s.stringArg(i + 1);
    }
    String m1 = name;
    boolean manual = true;
    for (int i = 0; i < TextCodes.prefixes.length; i++)
    {
      if (m1.charAt(0) == TextCodes.prefixes[i])
      {
        manual = false;
        break;
      }
    }
    if (manual)
    {
      m1 = new StringBuffer(String.valueOf('D')).append(m1).toString();
    }
    // Message width is three quarters of the screen minus both margins; e.g. screen 240 and margin
    // 4 give 172.
    ScriptUtil.setMessage(s, m1, (GameData.screenWidth >> 2) * 3 - (GameEngine.margin << 1));
    GameData.messageLines = texts;
    GameData.messageShowing = true;
  }
}
