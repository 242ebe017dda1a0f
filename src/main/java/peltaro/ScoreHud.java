/*
 * Draws a scoreboard of three right-aligned numbers and a meter sprite on a GameScreen, repainting
 * only after setValues sees a change or markDirty is called. Digits are cut from one image strip
 * with a clip rectangle, offset by the origin from setOrigin. The meter's frame is the state
 * value; it is hidden while the view is off centre and blinks in state 3.
 */
package peltaro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreHud {
	protected boolean dirty = true;
	private int timeLeft = 0;
	private int bonus = 0;
	private int score = 0;
	private int state = 0;
	private int digitX;
	private int digitY;
	private int originX;
	private int originY;
	private long lastTick;
	private long elapsed;
	/**
	 * Blink toggles are checked only on dirty paints, so the blink rate also depends on how often
	 * the values change.
	 */
	private long blinkPeriod = 500L;
	private GameScreen canvas;
	private Image digitImage;
	private AnimatedSprite meter;

	public ScoreHud(GameScreen canvas) {
		this.canvas = canvas;
	}

	public void loadMeter(boolean leftAligned, int width, int y) {
		try {
			digitImage = Image.createImage("/n0.png");
			meter = new AnimatedSprite(Image.createImage("/meter.png"), 4, (byte) 0, null, null, 0, 0, canvas.getWidth(), canvas.getHeight() - 20, true);
			meter.setVisible(false);
			// The meter sits 8 px inside the left or right edge of the given width and 4 px above
			// y; origin offsets apply only if setOrigin was called before this.
			if (leftAligned)
				meter.setX(originX + 8);
			else
				meter.setX(originX + width - 8);
			meter.setY(originY + y - 4);

		} catch (Throwable t) {
			// If either image fails to load, nothing is drawn: paint and setMeterActive skip a null
			// meter, and paintDigit a null image.
			digitImage = null; // 数字字体
		}
	}

	// 销毁图形资源
	public void release() {
		digitImage = null; // 数字字体
		meter = null; // 能量槽
	}

	// 标记需要重绘
	public void markDirty() {
		dirty = true;
	}

	// 设置能量槽可见性
	public void setMeterActive(boolean active) {
		if (meter != null)
			meter.setVisible(active);
	}

	// 更新信息，数值变化时标记需要重绘
	public void setValues(int score, int bonus, int time, int state) {
		if (this.score != score) {
			dirty = true;
			this.score = score;
		}
		if (this.bonus != bonus) {
			dirty = true;
			this.bonus = bonus;
		}
		if (timeLeft != time) {
			timeLeft = time;
			dirty = true;
		}
		if (this.state != state) {
			dirty = true;
			this.state = state;
		}
	}

	public void paint(Graphics g) {
		// Nothing is drawn until the meter has loaded, and dirty stays set until then.
		if (dirty && meter != null) {
			digitX = 127;
			digitY = 101;
			paintNumber(g, score);
			// The bonus is shown only from 0 to 99.
			if (bonus >= 0 && bonus < 100) {
				digitX = 107;
				digitY = 101;
				paintNumber(g, bonus);
			}

			digitX = 122;
			digitY = 117;
			paintNumber(g, timeLeft);
			if (!canvas.isCentered()) {
				elapsed = 0L;
				meter.setVisible(false);
			} else if (state == 3) {
				// elapsed sums the time between dirty paints; when it passes blinkPeriod,
				// visibility flips and the count restarts.
				if (((elapsed += System.currentTimeMillis() - lastTick) > blinkPeriod)) {
					elapsed = 0L;
					meter.setVisible(!meter.isVisible());
				}
			} else {
				elapsed = 0L;
				meter.setVisible(true);
			}
			paintMeter(g);
			dirty = false;
			lastTick = System.currentTimeMillis();
		}
	}

	// 管理能量槽
	private void paintMeter(Graphics g) {
		meter.setFrame((byte) (state));
		meter.setDirty(true);
		meter.draw(g);

	}

	// 显示数字（右对齐）
	// 参数1 数字
	private void paintNumber(Graphics g, int number) {
		// row counts columns leftward from digitX, 5 being leftmost. Leading zeros are skipped,
		// but the ones column is always drawn, so 0 shows "0" and 345 puts 3, 4 and 5 in rows 2, 1
		// and 0.
		int maxBit = 100000, bit = 0, row = 5;
		// 先处理负号
		if (number < 0) {
			paintDigit(g, -1, row--);
		}
		number = Math.abs(number);

		int value = number;
		// 最多显示六位数
		while (maxBit > 0) {
			if (number >= maxBit || maxBit < 10) {
				bit = value / maxBit;
				value %= maxBit;
				paintDigit(g, bit, row);
			}
			// 右对齐从右向左绘制
			row--;
			maxBit /= 10;
		}

	}

	// 绘制单个数字
	// 参数1 数字
	// 参数2 行列坐标
	private void paintDigit(Graphics g, int digit, int row) {
		// 判断需要绘制的数字是否有效
		if (digitImage != null && digit > -1) {
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			int clipX = g.getClipX();
			int clipY = g.getClipY();

			// 采用剪裁功能将图片部分内容绘制到数字区域内
			g.setClip(digitX - ((digitImage.getWidth() + 1) * row) + originX, digitY + originY, digitImage.getWidth() + 1, digitImage.getHeight() / 10);
			g.drawImage(digitImage, digitX - ((digitImage.getWidth() + 1) * row) + originX, digitY - ((digitImage.getHeight() / 10) * digit) + originY, Graphics.LEFT | Graphics.TOP);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	// 变更控件的位置
	// 参数0 X坐标
	// 参数1 Y坐标
	// 参数2 计分板宽度
	// 参数3 计分板高度
	public void setOrigin(int originX, int originY, int width, int height) {
		// width and height are accepted but not stored.
		this.originX = originX;
		this.originY = originY;

	}

}
