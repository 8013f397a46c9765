package com.drarario.daily.api.model;

public class H5Game {
}
