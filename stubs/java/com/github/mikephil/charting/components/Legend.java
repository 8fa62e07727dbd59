// Stand-in for MPAndroidChart: Legend (only its on/off switch is used; this stand-in draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
