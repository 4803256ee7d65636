/*
 * Contract for an overlay view whose visibility follows page scrolling.
 */
package com.lanrato.riversdk.core.webveiew.view;

/**
 * An extra view over the page: shown when the page scrolls down, hidden when it scrolls up.
 */
public interface IExtendView {
    void show();

    void hide();
}
