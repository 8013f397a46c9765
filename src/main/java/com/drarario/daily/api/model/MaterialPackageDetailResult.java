package com.drarario.daily.api.model;

public class MaterialPackageDetailResult {

	public Data data;

	public static class Data {
		public MaterialPackage materialPackage;
		/** The same package, under the name app links read. */
		public MaterialPackage packageInfo;
		/** Checksum of the package archive. */
		public String md5;
		public PackageMaterials materials;
	}

	public static class PackageMaterials {
		public Frames frames;
		public Pasters pasters;
	}
}
