/*
 * Paints an image stretched over the panel's full size, choosing one image while the panel has no
 * child components and the other once it has any.
 */
package com.galrinia.motor.componente.panel;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class SJPanelBackgroundImage extends JPanel {


    private Image imageBackground = null;
    private Image imageBackgroundBlank = null;

    public void paintComponent(Graphics g) {

        int contar = this.getComponentCount();
        try {
            if(this.imageBackground == null || this.imageBackgroundBlank == null) {
                Thread.currentThread().getContextClassLoader();
            }
        } catch (Exception e) {
        }
        // super.paintComponent is not called, so no background colour is filled first. The image
        // is scaled to the current width and height, with the panel as observer for images still
        // loading.
        g.drawImage( (contar == 0) ? this.imageBackground : this.imageBackgroundBlank, 0, 0, this.getWidth(), this.getHeight(), this);
    }


    public Image getBackgroundImage() throws Exception{
        return null;
    }
}
