package com.sollario.reader_sdk.component.object.config;

import java.util.List;

/**
 * A settings menu: its items in order.
 */
public interface IConfigMenu {
    List<IConfigItem> getItems();
}
