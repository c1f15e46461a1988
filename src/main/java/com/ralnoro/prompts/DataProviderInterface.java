package com.ralnoro.prompts;

/**
 * What a dynamic prompt value context hands to value providers so that they can reach the servers their
 * values come from (metadata, tables, connections).
 */
public interface DataProviderInterface {
}
