package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArrowTower extends Npc
{
	/**
	 * Scales the slope y/x to an integer so it can be compared against thresholds.
	 */
	private int slopeScale = 4096;
	private int divisor = 1;
	/**
	 * Ascending slope bounds on the same scale as slopeScale, symmetric around zero.
	 */
	private int[] thresholds = {-20591,-6130,-2736,-814,814,2736,6130,20591};
	
	public ArrowTower(Character target, PathFinder pathFinder, CharacterData data)
	{
		super(target,pathFinder,data);
		setAiMode(0);
		reach = 240;
	}
	
	public final String getName()
	{
		return "箭塔";
	}
	
	public final void paint(Graphics g, int viewX, int viewY)
	{
		sprite.draw(g, posX - viewX, posY - viewY);
	}
	
	public final void updateAi(TileMap tilemap)
	{
		sprite.play(0,-1);
		// Targets closer than 32 are not shot at.
		if(distanceTo(target)<32)
		{
			return;
		}
		int dir = directionTo(target);
		if(dir==-1)
		{
			return;
		}
		// Fires only when attackTimer wraps to 0, once every attackDelay calls.
		if(attackTimer == 0)
		{
			// The shot starts 30 below the tower's top (posY - height) and aims at the target's
			// vertical middle.
			int distY = target.posY - target.height / 2 - (posY - height + 30);
			int distX = target.posX - posX;
			// Distance divided by 16, floored at 1 so it is never zero, e.g. distance 100 gives 6.
			int steps = distanceTo(target)/16;
			if(steps==0)
			{
				steps = 1;
			}
			AnimatedSprite arrow = new AnimatedSprite("/rpg/sprite/" + info.spriteName);
			int index = thresholdIndex(distX,distY);
			index = index/divisor;
			// Arrow frames start at 1; frame 0 is the one the tower plays for itself.
			arrow.play(index+1,-1);
			MoveAnimation anim = new MoveAnimation(posX, posY - height + 30, target.posX, target.posY - target.height / 2, steps, GameUtil.nextInRange(stat(3),stat(4)), side, 2,arrow,index+1);
			GameScreen.instance.playScreen.effectManager.addShot(anim, true);
		}
		// Stays in [0, attackDelay); attackDelay must be nonzero.
		attackTimer = (attackTimer+1)%attackDelay;
	}
	
	// maps the slope y/x to one of the direction frames; the left half starts at 8
	private int thresholdIndex(int x,int y)
	{
		// If the ratio is at or above every bound the shot is steep: down (8) to the right, up (0)
		// to the left.
		int index = x < 0 ? 0 : 8;
		// x of 0 divides by 1. Example: x 100, y -10 gives -409, first below 814 at i 4; with x
		// -100 and y 10 it is 12.
		int ratio = y*slopeScale/(x==0?1:x);
		int i=0;
		while(i<thresholds.length)
		{
			if(ratio<thresholds[i])
			{
				index = i;
				if(x<0)
				{
					index += 8;
				}
				break;
			}
			i++;
		}
		return index;
	}
}
