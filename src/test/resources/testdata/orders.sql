-- Test data: eight orders in four cities.
CREATE TABLE ORDERS (
  ID INTEGER PRIMARY KEY,
  REGION VARCHAR(10) NOT NULL,
  CITY VARCHAR(10) NOT NULL,
  CATEGORY VARCHAR(10) NOT NULL,
  ITEM VARCHAR(10) NOT NULL,
  YR INTEGER NOT NULL,
  QTR VARCHAR(2) NOT NULL,
  ORDER_DATE DATE NOT NULL,
  QTY INTEGER,
  REVENUE DOUBLE,
  COST DOUBLE
);
INSERT INTO ORDERS VALUES
(1, 'North', 'Oslo', 'Food', 'Bread', 2021, 'Q1', DATE '2021-01-10', 10, 20.0, 12.0),
(2, 'North', 'Oslo', 'Food', 'Milk', 2021, 'Q2', DATE '2021-04-11', 5, 10.0, 6.0),
(3, 'North', 'Bergen', 'Drink', 'Tea', 2021, 'Q1', DATE '2021-02-12', 8, 40.0, 20.0),
(4, 'North', 'Bergen', 'Food', 'Bread', 2022, 'Q3', DATE '2022-07-13', 4, 8.0, 5.0),
(5, 'South', 'Rome', 'Drink', 'Wine', 2021, 'Q4', DATE '2021-10-14', 2, 50.0, 30.0),
(6, 'South', 'Rome', 'Food', 'Pasta', 2022, 'Q1', DATE '2022-01-15', 6, 18.0, 9.0),
(7, 'South', 'Milan', 'Drink', 'Tea', 2022, 'Q2', DATE '2022-04-16', 3, 15.0, 7.5),
(8, 'South', 'Milan', 'Food', 'Milk', 2022, 'Q2', DATE '2022-05-17', 7, 14.0, 8.4);

-- Six shipments through docks of depots of zones, for a dimension of three levels.
CREATE TABLE SHIPMENTS (
  ID INTEGER PRIMARY KEY,
  ZONE VARCHAR(10) NOT NULL,
  DEPOT VARCHAR(10) NOT NULL,
  DOCK VARCHAR(10) NOT NULL,
  CHIEF VARCHAR(10) NOT NULL,
  CRATES INTEGER,
  WEIGHT DOUBLE
);
INSERT INTO SHIPMENTS VALUES
(1, 'East', 'Alpha', 'A1', 'Kim', 4, 40.0),
(2, 'East', 'Alpha', 'A2', 'Kim', 6, 30.0),
(3, 'East', 'Beta', 'B1', 'Kim', 5, 50.0),
(4, 'West', 'Gamma', 'G1', 'Lee', 3, 12.0),
(5, 'West', 'Gamma', 'G2', 'Lee', 2, 26.0),
(6, 'West', 'Delta', 'D1', 'Lee', 4, 16.0);
