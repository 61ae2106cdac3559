/*
 * Animates bouncing polygons on a Canvas. The constructor scatters four vertices with random
 * positions, velocities and a random colour, and each drawLines call advances one frame. A frame
 * pushes every vertex's position into its six-slot history, moves and bounces the vertices, then
 * draws one closed quadrilateral per history slot, all in one shared colour.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Mystify {

    private static final int NumOfPolygan = 6;
    private static final int NumOfPoint = 4;
    private static final int RandMax = 0xffff;
    private static final int Range = 12;
    private Random random = null;
    private POINT[] pt;//多边形顶点的坐标
    private COLOR color;// 画笔的颜色

    private int width = 0;//屏幕宽度
    private int height = 0;//屏幕高度

    public Mystify(int width, int height) {
        this.width = width;
        this.height = height;
        random = new Random();
        /*多边形初始化*/
        pt = new POINT[Mystify.NumOfPoint];
        for (int i = 0; i < Mystify.NumOfPoint; i++) {
            pt[i] = new POINT();
            // nextInt(RandMax) is 0..65534, so x lands in 20..width+19. For example, width 1080
            // and a draw of 32767 give 32767*1080/65535 = 539, plus 20 = 559.
            pt[i].x = random.nextInt(RandMax) * this.width / RandMax + 20;
            // Integer division yields 0..9, so the start speed is 1..10 per frame, never zero and
            // always positive.
            pt[i].vx = random.nextInt(RandMax) * 10 / RandMax + 1;
            pt[i].y = random.nextInt(RandMax) * this.height / RandMax + 30;
            pt[i].vy = random.nextInt(RandMax) * 10 / RandMax + 1;
            // Seeding every slot with the start position makes early frames overlap at that point
            // instead of drawing lines to (0,0).
            for (int j = 0; j < NumOfPolygan; j++) {
                // 线段初始化
                pt[i].Oldx[j] = pt[i].x;
                pt[i].Oldy[j] = pt[i].y;
            }
        }
        //颜色初始化

        color = new COLOR();
        // Each channel falls in 0..254 because the draw never reaches RandMax.
        color.nRed = random.nextInt(RandMax) * 255 / RandMax;
        color.nGreen = random.nextInt(RandMax) * 255 / RandMax;
        color.nBlue = random.nextInt(RandMax) * 255 / RandMax;

    }

    /* Main Entrance of the Demo */
    public void drawLines(Canvas canvas, Paint paint) {
        // 计算线条队列
        int i, j;
        for (i = 0; i < Mystify.NumOfPoint; i++) {
            // Shifts history toward the old end and drops slot 5. Slot 0 then takes the position
            // before this frame's move, so outlines lag x,y by one step.
            for (j = NumOfPolygan - 1; j > 0; j--) {
                pt[i].Oldx[j] = pt[i].Oldx[j - 1];
                pt[i].Oldy[j] = pt[i].Oldy[j - 1];
            }
            pt[i].Oldx[0] = pt[i].x;
            pt[i].Oldy[0] = pt[i].y;
        }
        // 碰撞检测
        for (i = 0; i < Mystify.NumOfPoint; i++) {
            // A vertex past an edge gets a fresh speed of 1..12 pointing back inside rather than a
            // mirrored one. Each bounce re-rolls the colour, possibly several times in a frame.
            if (pt[i].x >= width) {
                pt[i].vx = -(random.nextInt(RandMax) * Range / RandMax) - 1;
                ChangeColor();
            } else if (pt[i].x <= 0) {
                pt[i].vx = (random.nextInt(RandMax) * Range / RandMax) + 1;
                ChangeColor();
            }
            if (pt[i].y >= height) {
                pt[i].vy = -(random.nextInt(RandMax) * Range / RandMax) - 1;
                ChangeColor();
            } else if (pt[i].y <= 0) {
                pt[i].vy = (random.nextInt(RandMax) * Range / RandMax) + 1;
                ChangeColor();
            }
            pt[i].x += pt[i].vx;
            pt[i].y += pt[i].vy;
        }

        // 绘制

        //线条队列，设定画笔的颜色
        paint.setStrokeWidth(1.0f);

        paint.setARGB(255, color.nRed, color.nGreen, color.nBlue);

        // For each slot j, joins vertex i to i+1 in that slot, giving three edges of each of the
        // six outlines.
        for (i = 0; i < Mystify.NumOfPoint - 1; i++) {
            for (j = 0; j < NumOfPolygan; j++) {
                canvas.drawLine(pt[i].Oldx[j], pt[i].Oldy[j], pt[i + 1].Oldx[j], pt[i + 1].Oldy[j], paint);
            }
        }

        // Closes each outline from the last vertex back to the first: slot 0 here, slots 1..5 in
        // the loop below.
        canvas.drawLine(pt[NumOfPoint - 1].Oldx[0], pt[NumOfPoint - 1].Oldy[0], pt[0].Oldx[0], pt[0].Oldy[0], paint);
        for (j = 1; j < NumOfPolygan; j++) {
            canvas.drawLine(pt[3].Oldx[j], pt[3].Oldy[j], pt[0].Oldx[j], pt[0].Oldy[j], paint);
        }
    }

    /* 换颜色 */
    void ChangeColor() {
        color.nRed = random.nextInt(RandMax) * 255 / RandMax;
        color.nGreen = random.nextInt(RandMax) * 255 / RandMax;
        color.nBlue = random.nextInt(RandMax) * 255 / RandMax;
    }

    static class POINT {
        int x, y;   //坐标
        int vx, vy; //增量
        int[] Oldx = new int[NumOfPolygan];
        int[] Oldy = new int[NumOfPolygan];
    }

    static class COLOR {
        int nRed; //红色
        int nGreen; //绿色
        int nBlue; //蓝色
    }
}
