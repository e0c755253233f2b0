/*
 * Plays a looping sprite animation. create cuts sprite-animation4.png into a 6 by 5 grid of 30
 * frames and builds an Animation at 0.025 s per frame. render adds each frame's delta time and
 * draws the matching frame at (50, 50). dispose frees the texture and batch. One full loop lasts
 * 30 × 0.025 = 0.75 s.
 */
package com.welnetia.test.animation;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteAnimationDemo implements ApplicationListener {
	Animation animation;
    Texture texture;
    SpriteBatch batch;
    TextureRegion currentFrame;
    TextureRegion[] frames;
    float stateTime;
    
	@Override
	public void create() {
		texture = new Texture(Gdx.files.internal("sprite-animation4.png"));
		// sprite atlas is 6 cols x 5 rows
        TextureRegion[][] tmp = TextureRegion.split(texture,texture.getWidth()/6,texture.getHeight()/5);
        frames = new TextureRegion[6 * 5];
        
        int index = 0;
        // Row-major order: frame index is row × 6 + column, so row 1, column 2 lands at index 8.
        for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 6; j++) {
                        frames[index++] = tmp[i][j];
                }
        }
 
        animation = new Animation(0.025f, frames);
        batch = new SpriteBatch();
        stateTime = 0f;       

	}

	@Override
	public void dispose() {
		texture.dispose();
		batch.dispose();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void render() {
		 stateTime += Gdx.graphics.getDeltaTime();
      // Looping wraps the time: at stateTime 0.81 s, 0.81 / 0.025 = 32.4 gives frame 32, and 32
      // mod 30 picks frame 2.
      currentFrame = animation.getKeyFrame(stateTime, true);
      batch.begin();
      batch.draw(currentFrame, 50, 50);
      batch.end();
		
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void resume() {
		
	}


}
