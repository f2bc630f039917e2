/*
 * Smooths point paths with Bezier curves built from binomial coefficients. calculatePoint replaces
 * the last three to five points of a list with evenly spaced samples of the curve through them,
 * sampling more densely the farther apart the last two points are. calculate samples a curve of
 * any point count and dimension into a fixed number of rows. Both build the coefficients the same
 * way and sample t from 0 up to but not including 1.
 */
package com.my.other;

import java.util.ArrayList;

public class BezierUtil {
    /**
     * 获得平滑过渡的点
     *
     * @param originList   计算贝塞尔曲线用到的点集合
     * @param sensitivity  灵敏度，这个数值越小插入的点就越多
     */
    public static ArrayList<MyPoint> calculatePoint(ArrayList<MyPoint> originList, float sensitivity){
        //参与计算的点的数量为3~5之间
        int insertPointCount = Math.max(3, Math.min(5, originList.size()));
        try {
            // Lists of fewer than 3 points fail this check and come back unchanged; otherwise the
            // window is the last min(size, 5) points.
            if (originList.size() >= insertPointCount) {
                int size = originList.size();
                final MyPoint lastPoint = originList.get(size - 1);
                final MyPoint nextToLastPoint = originList.get(size - 2);
                double dis = Math.sqrt(Math.pow((lastPoint.x - nextToLastPoint.x), 2) + Math.pow(lastPoint.y - nextToLastPoint.y, 2));
                // Density is distance over sensitivity, clamped to 1..4 and truncated after
                // multiplying; with a window of 5 and a distance of 6 at sensitivity 2, counts is
                // 15.
                int counts = (int) (insertPointCount * Math.max(Math.min(4, (dis / sensitivity)), 1));
                ArrayList<MyPoint> poss = new ArrayList<>();
                for (int i = size - insertPointCount; i < size; i++) {
                    poss.add(originList.get(i));
                }

                int n = poss.size();
                int[] binomialCoff = new int[n];

                // Builds one Pascal row per pass from a copy of the previous row; for 5 points it
                // goes 1 1, then 1 2 1, 1 3 3 1 and 1 4 6 4 1.
                binomialCoff[1] = 1;
                binomialCoff[0] = 1;
                for (int i = 3; i <= n; i++) {
                    int[] temporary = new int[i - 1];
                    System.arraycopy(binomialCoff, 0, temporary, 0, temporary.length);
                    binomialCoff[i - 1] = 1;
                    binomialCoff[0] = 1;

                    for (int j = 0; j < i - 2; j++) {
                        binomialCoff[j + 1] = temporary[j] + temporary[j + 1];
                    }
                }
                // The caller's list is changed in place, and the same object is returned.
                for (int i = 0; i < insertPointCount; i++) {
                    originList.remove(originList.size() - 1);
                }
                for (int i = 0; i < counts; i++) {
                    // t runs from 0 to (counts-1)/counts, so the first sample equals the window's
                    // first point and the last window point is not added back.
                    float t = i / (float) counts;
                    float temX = 0;
                    for (int j = 0; j < n; j++) {
                        temX += Math.pow(1 - t, n - j - 1) * poss.get(j).x * Math.pow(t, j) * binomialCoff[j];
                    }
                    float temY = 0;
                    for (int j = 0; j < n; j++) {
                        temY += Math.pow(1 - t, n - j - 1) * poss.get(j).y * Math.pow(t, j) * binomialCoff[j];
                    }
                    MyPoint myPoint = new MyPoint(temX, temY);
                    originList.add(myPoint);
                }
                return originList;
            }
        } catch (Exception e) {
        }

        return originList;
    }

    //二维点集合
    public static class MyPoint{
        public MyPoint (float x, float y){
            this.x = x;
            this.y = y;
        }
        public float x;
        public float y;
    }

    /**
     * 计算指定的坐标点所形成的Bezier曲线
     *
     * @param poss      n个 height-dimension 组成的坐标点
     * @param counts    输出点的数量
     */
    public float[][] calculate(float[][] poss, int counts) {
        // Instance method, unlike calculatePoint; poss needs at least one row because poss[0] is
        // read before the size check.
        int dimension = poss[0].length;
        int n = poss.length;
        if (n < 2 || dimension < 2) {
            return null;
        }
        float[][] result = new float[counts][dimension];
        // Coefficients are ints, so curves of more than 34 points overflow them.
        int[] binomialCoff = new int[n];//二项式系数
        //计算二项式系数，用于计算贝塞尔曲线
        binomialCoff[1] = 1;
        binomialCoff[0] = 1;
        for (int i = 3; i <= n; i++) {
            int[] temporary = new int[i - 1];
            System.arraycopy(binomialCoff, 0, temporary, 0, temporary.length);
            binomialCoff[i - 1] = 1;
            binomialCoff[0] = 1;
            for (int j = 0; j < i - 2; j++) {
                binomialCoff[j + 1] = temporary[j] + temporary[j + 1];
            }
        }
        for (int i = 0; i < counts; i++) {
            // A counts of 0 returns an empty array, and the end point at t = 1 is never produced.
            float t = i / (float) counts;
            for (int k = 0; k < dimension; k++) {
                float temp = 0;
                for (int j = 0; j < n; j++) {
                    temp += Math.pow(1 - t, n - j - 1) * poss[j][k] * Math.pow(t, j) * binomialCoff[j];
                }
                result[i][k] = temp;
            }
        }
        return result;
    }
}
